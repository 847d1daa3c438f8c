/*
 * Shows a small floating view (an image plus a text line) over other apps through the
 * WindowManager, near the bottom-right of the screen, and passes short taps on it to the
 * application's header-service watcher. onStartCommand drives it: when startId is 1, handleStart
 * inflates the view and adds it, and the text from the intent extras is posted with a 50 ms delay
 * so that it runs after the view exists; later starts set the text at once. onConfigurationChanged
 * re-reads the screen size and moves the view back inside it, using resetPosition to slide it to
 * the nearer side with a damped-cosine animation. onDestroy removes the view.
 */
package com.sollario.phone.news12.components;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sentinelbd.news12.R;

public class FollowArticleHeadService extends Service{


	private WindowManager windowManager;
    private RelativeLayout chatheadView;
    private TextView txt1;
    private ImageView chatheadImg;
    /**
     * Screen size in pixels, read in handleStart and again on every configuration change; x sets
     * the start position and the right-edge snap target, y the bottom limit.
     */
    private Point szWindow = new Point();
    private boolean isLeft = true;
    /**
     * Last message taken from the start intent; becomes null if the extras lack the
     * FOLLOWEDARTICLES key, and the null check below then skips it.
     */
    private String sMsg = "";

    @Override
    public void onCreate() {
        super.onCreate(); 
        Log.d("AppCore", "ChatHeadService.onCreate()");
    }
     
    /**
     * Creates and adds the overlay and its touch handling; it must run before
     * onConfigurationChanged, resetPosition or the move methods, all of which read windowManager
     * and chatheadView without a null check.
     */
    private void handleStart()
    {
    	windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        chatheadView = (RelativeLayout) inflater.inflate(R.layout.headservice_followarticle, null);
        chatheadImg = (ImageView) chatheadView.findViewById(R.id.listitem_sectionfront_uaimg);
        txt1 = (TextView) chatheadView.findViewById(R.id.listitem_sectionfront_uaimgtxt);
        // Newer platforms fill szWindow through Display.getSize; older ones use the deprecated
        // getWidth and getHeight.
        if(Build.VERSION.SDK_INT >= 11) {
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }
        
        // A phone-type overlay sized to its content; FLAG_NOT_FOCUSABLE leaves key input with the
        // app underneath, and FLAG_LAYOUT_NO_LIMITS lets the window sit partly off-screen during
        // the bounce animations.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | 
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE ,
                PixelFormat.TRANSLUCENT
        );
        
        // With no menu key and no back key, a non-zero navigation_bar_height is taken to mean an
        // on-screen bar covers the bottom, so its height is also kept clear below.
        boolean hasHardKeys = ViewConfiguration.get(getApplicationContext()).hasPermanentMenuKey();
    	boolean hasBackKey = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
    	int navHeight = getUISize(getResources(),"navigation_bar_height");
    	Log.d("Chris","Has Hard Keys: " + hasHardKeys + " & has BB: " + hasBackKey);
    		
        // The view's top sits 150 dp above the bottom; e.g. density 2.0 and a 1920 px tall screen
        // give 1920 - 300 = 1620, or 1920 - (300 + 96) = 1524 with a 96 px navigation bar.
        int heightPos = szWindow.y - (int)(getApplicationContext().getResources().getDisplayMetrics().density * 150);
        if(hasHardKeys == false && hasBackKey == false && navHeight > 0)
        {
        	int diffence = (int)(getApplicationContext().getResources().getDisplayMetrics().density * 150) + navHeight ;
        	heightPos = szWindow.y - diffence ;
        }
        
        params.gravity = Gravity.LEFT | Gravity.TOP;        
        // Starts 75 dp in from the right edge, e.g. 1080 - 150 = 930 at density 2.0.
        params.x = szWindow.x - (int)(getApplicationContext().getResources().getDisplayMetrics().density * 75) ;
        params.y = heightPos;
        windowManager.addView(chatheadView, params);
        // Only taps are handled: the view is not dragged, and returning true consumes every event
        // so nothing reaches the views beneath.
        chatheadView.setOnTouchListener(new OnTouchListener() {
            // press duration
            long time_start = 0, time_end = 0;
            boolean isLongclick = false;
            boolean inBounded = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LayoutParams  layoutParams = (LayoutParams) chatheadView.getLayoutParams();

                int x_cord = (int) event.getRawX();
                int y_cord = (int) event.getRawY();

                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    time_start = System.currentTimeMillis();
                    // Down position and starting layout offsets go into the service fields
                    // declared above resetPosition, so the up event can compare against them.
                    x_init_cord = x_cord;
                    y_init_cord = y_cord;

                    x_init_margin = layoutParams.x;
                    y_init_margin = layoutParams.y;
                    break;

                case MotionEvent.ACTION_MOVE:
                    // Move events are consumed without changing the layout, so the view stays
                    // where it is while a finger slides.
                    break;

                case MotionEvent.ACTION_UP:
                    isLongclick = false;
                    int x_diff = x_cord - x_init_cord;
                    int y_diff = y_cord - y_init_cord;

                    // A press counts as a click only if the finger moved under 5 px on both axes
                    // and lifted within 200 ms; e.g. down at (500, 800) and up at (503, 802) after
                    // 150 ms clicks, while the same after 250 ms does nothing.
                    if (Math.abs(x_diff) < 5 && Math.abs(y_diff) < 5) {
                        time_end = System.currentTimeMillis();
                        // a short press is treated as a click
                        if( (time_end - time_start) < 200L ){
                        	chathead_click();
                        }
                    }
                    inBounded = false;
                    break;
                default:
                    Log.d("AppCore", "chatheadView.setOnTouchListener  -> event.getAction() : default");
                    break;
                }
                return true;
            }
        });
    }
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes szWindow for the new orientation and then moves the view back on-screen if
        // the old position no longer fits.
        super.onConfigurationChanged(newConfig);

        
        if(Build.VERSION.SDK_INT >= 11) {
            windowManager.getDefaultDisplay().getSize(szWindow);
        } else {
            int w = windowManager.getDefaultDisplay().getWidth();
            int h = windowManager.getDefaultDisplay().getHeight();
            szWindow.set(w, h);
        }
        
        LayoutParams mParams  = (LayoutParams)chatheadView.getLayoutParams();
        
        if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Log.d("AppCore", "ChatHeadService.onConfigurationChanged -> landscap");

            // Pulls the view up when its bottom, including the estimated status bar height, passes
            // the new screen height; e.g. height 1080, view 150, status bar 50 and y 1620 give y =
            // 1080 - 200 = 880.
            if((mParams.y+(chatheadView.getHeight() + getStatusBarHeight()))>szWindow.y){
                mParams.y = szWindow.y-(chatheadView.getHeight() + getStatusBarHeight());
                windowManager.updateViewLayout(chatheadView, mParams);
            }

            // A view not already at the left edge (x of 0) is snapped again to whichever side is
            // now nearer.
            if(mParams.x!=0 && mParams.x<szWindow.x){
                resetPosition(szWindow.x);
            }
        } else if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            Log.d("AppCore", "ChatHeadService.onConfigurationChanged -> portrait");
            // In portrait only a view that now starts beyond the right edge is moved back.
            if(mParams.x>szWindow.x){
                resetPosition(szWindow.x);
            }

        }
        
    }
    /**
     * Touch state shared between the listener's down and up events.
     */
    private int x_init_cord, y_init_cord, x_init_margin, y_init_margin;
    /**
     * Takes the current left offset; it returns at once if the view already sits on the left or
     * right edge, otherwise it compares the view's centre with the screen midpoint to pick a side,
     * e.g. width 1080, view 150, x 400: 475 <= 540, so it slides left.
     */
    private void resetPosition(int x_cord_now) {
        int w = chatheadView.getWidth();

        if(x_cord_now==0 || x_cord_now==(szWindow.x-w))
            return;

        if((x_cord_now + w/2) <= szWindow.x/2) {
            isLeft = true;
            moveToLeft(x_cord_now);
        } else if((x_cord_now + w/2) > szWindow.x/2) {
            isLeft = false;
            moveToRight(x_cord_now);
        }
    }

    /**
     * Animates x from x_cord_now to 0 over 500 ms with a tick about every 5 ms; step is elapsed
     * time / 5 (0 to 100), and onFinish sets exactly 0 because the last tick's value is not the
     * end point.
     */
    private void moveToLeft(final int x_cord_now) {
        final int x = x_cord_now;
        new CountDownTimer(500, 5) {
                // Captured once when the timer is created, so each tick changes and resubmits the
                // same LayoutParams object.
                LayoutParams mParams = (LayoutParams)chatheadView.getLayoutParams();
                public void onTick(long t) {
                    long step = (500 - t)/5;
                    mParams.x = (int)(double)bounceValue(step, x);
                    windowManager.updateViewLayout(chatheadView, mParams);
                }

                public void onFinish() {
                    mParams.x = 0;
                    windowManager.updateViewLayout(chatheadView, mParams);
                }
            }.start();
    }

    private void moveToRight(final int x_cord_now) {
        // x is the offset from the right-edge target and is negative for a view left of it; e.g.
        // x_cord_now 700, view 150, screen 1080 give -230, so ticks place the view at 930 +
        // bounceValue, starting at 700 and settling at 930.
        final int x = x_cord_now + chatheadView.getWidth() - szWindow.x;
            new CountDownTimer(500, 5) {
                LayoutParams mParams = (LayoutParams)chatheadView.getLayoutParams();
                public void onTick(long t) {
                    long step = (500 - t)/5;
                    mParams.x = szWindow.x + (int)(double)bounceValue(step, x) - chatheadView.getWidth();
                    windowManager.updateViewLayout(chatheadView, mParams);
                }

                public void onFinish() {
                    mParams.x =  szWindow.x - chatheadView.getWidth();
                    windowManager.updateViewLayout(chatheadView, mParams);
                }
            }.start();
    }

    /**
     * Damped cosine: scale * e^(-0.055 * step) * cos(0.08 * step); step 0 gives scale, the cosine
     * first crosses zero near step 20 (about 100 ms), and by step 100 the factor is about -0.0006,
     * so the view overshoots slightly and then settles.
     */
    private double bounceValue(long step, long scale){
        double value = scale * Math.exp(-0.055 * step) * Math.cos(0.08 * step);
        return value;
    }

    /**
     * Estimates the status bar as 25 dp rounded up, e.g. density 1.5 gives ceil(37.5) = 38 px, not
     * the device's real bar height.
     */
    private int getStatusBarHeight() {
        int statusBarHeight = (int) Math.ceil(25 * getApplicationContext().getResources().getDisplayMetrics().density);
        return statusBarHeight;
    }
  
    /**
     * Forwards a tap to the application's mHeaderServiceWatcher; any exception, including one from
     * a watcher that is not set, is printed and swallowed so a tap cannot crash the service.
     */
    private void chathead_click()
    {
    	try
    	{
    		if(getApplicationContext()!=null && getApplicationContext() instanceof News12Application){
    			News12Application app = (News12Application)getApplicationContext();
    			app.mHeaderServiceWatcher.onServiceClicked();
    		}
    	}catch(Exception e){e.printStackTrace();}
    }
    
    /**
     * Does nothing until handleStart has inflated the view.
     */
    private void showMsg(String sMsg)
    {
    	if(chatheadView!=null)
    	{
    		 txt1.setText(sMsg);
    	}
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AppCore", "ChatHeadService.onStartCommand() -> startId="+startId);
        if(intent != null){   
        	Bundle bd = intent.getExtras();
            if(bd!=null)
            	sMsg = bd.getString(StaticUtils.FOLLOWEDARTICLES);
            if(sMsg!=null && sMsg.length()>0)
            {
            	// The posted Runnable runs after this method returns, which is after handleStart
            	// below has created txt1; calling showMsg directly here would find chatheadView
            	// still null and drop the text.
            	if(startId==1)
            	{
	            	Handler hand = new Handler();
	            	hand.postDelayed(new Runnable() {
						@Override
						public void run() {showMsg(sMsg);}
					}, 50L);
            	}
            	else
            	{
            		showMsg(sMsg);
            	}
            }
        }  
        // Only start 1 returns the base Service result; every later start returns
        // START_NOT_STICKY.
        if(startId==1)
        {
        	handleStart();
            return super.onStartCommand(intent, flags, startId);   	
        }
        return START_NOT_STICKY;
    }
    
    @Override
	public void onDestroy() 
    {
        // Removes the overlay only if handleStart created it.
        super.onDestroy(); 
        if(chatheadView != null){
            windowManager.removeView(chatheadView);
        }
    }

	@Override
	public IBinder onBind(Intent intent) 
	{
		Log.d("AppCore", "ChatHeadService.onBind()");
		return null;
	}
	/**
	 * Looks up a platform dimension by name and returns it in pixels, or 0 if it is not found or
	 * the lookup throws; handleStart reads 0 as no navigation bar.
	 */
	private int getUISize(Resources resources, String property) 
    {
        int i = 0;
        try 
        {
            int resourceId = resources.getIdentifier(property, "dimen", "android");
            if (resourceId > 0) 
            {
                i = resources.getDimensionPixelSize(resourceId);
            }
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return i;
    }
}
