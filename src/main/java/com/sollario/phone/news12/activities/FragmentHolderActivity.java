/*
 * Hosts a single fragment whose class name arrives in the launching intent, inside a layout topped
 * by the custom News12ActionBar. onCreate reads the flag extras before super.onCreate, so the
 * theme and window features are chosen before any view exists. It then inflates the holder, sets
 * up the action bar and logo, and optionally starts a weather fetch. Last, it creates the fragment
 * by reflection and adds it. The weather readout writes the downloaded page into the shared
 * application object, where contextButton later reads it to build a weather fragment for an
 * enclosing MainActivity.
 */
package com.sollario.phone.news12.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.Display;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_ForecastItem;
import com.example.news12volleydownloader.customobjects.CO_WeatherPage;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.fragments.Fragment_Weather;
import com.sentinelbd.news12.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Implements the action bar callbacks, so News12ActionBar calls backButton and contextButton on
 * this activity once setActionbarListener has run in onCreate.
 */
public class FragmentHolderActivity extends BaseActivity implements News12ActionBar.ActionBarListener, News12ActionBar.ActionBarContextButtonListener
{
	//Below are constants for identifying information handed into these activities...
    //FRAGMENT_CLASS: This is the Name of the fragment that is opened up, if not present then an exception is logged
    public static final String FRAGMENT_CLASS = "loadThisFragment";
    public static final String FRAGMENT_TITLE = "fragmentTitle";

    /**
     * Only the presence of each of these keys is checked, never its value, so putting false under
     * a key still turns the flag on.
     */
    public static final String ARGS_IS_DIALOG           = "isDialog";
    public static final String ARGS_OVERRIDE_ANIMATION  = "overrideAnimation";
    public static final String ARGS_ACTIONBAR_ALTERED   = "alteredActionBar";
    public static final String ARGS_IS_WEATHER          = "isWeather";

    //Request codes for the assorted activities.
    protected static final int REQUEST_MAPLAYERSETTING = 12345;
    protected static final int REQUEST_MAPLOCATIONS = 54321;

    /**
     * Set only by loadByReflection, and stays null when the class name is missing, cannot be
     * loaded or is not a support Fragment; onOptionsItemSelected branches on it.
     */
    protected Fragment displayedFragment;

    public boolean shareOpened = false;
    private boolean upDownSlide = false;

    protected boolean isDialog 			 = false;
    protected boolean actionBarAltered 	 = false;
    protected boolean overrideAnimations = false;
    protected boolean isWeather;

    protected int dialogHeight = 550;

    private ImageView _actionBarLogo;

    //====Override Methods===========================================================================	
	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState)
	{
        try
        {
		    // Flags and theme must be settled before super.onCreate and setContentView: setTheme
		    // only affects views inflated afterwards. Non-dialog launches get AppBaseTheme, while
		    // dialog launches keep whatever theme the activity already has.
		    Bundle extras = this.getIntent().getExtras();
		    if ( extras != null )
		    {
		    	if(extras.containsKey(ARGS_IS_DIALOG))
		    		isDialog = true;
		    	else
		    		this.setTheme(R.style.AppBaseTheme);
		    	
		    	if (extras.containsKey(ARGS_OVERRIDE_ANIMATION))
		    		overrideAnimations = true;
		    	
		    	if(extras.containsKey(ARGS_ACTIONBAR_ALTERED))
		    		actionBarAltered = true;

                if(extras.containsKey(ARGS_IS_WEATHER))
                    isWeather = true;
		    }
		    else  this.setTheme(R.style.AppBaseTheme);

			// Stays null when there are no extras or no FRAGMENT_CLASS key, which leads to the
			// logged exception further down instead of a crash.
			String loadThisFragment = null;
			if (extras != null && extras.containsKey(FRAGMENT_CLASS))
				loadThisFragment = extras.getString(FRAGMENT_CLASS);

            super.onCreate(savedInstanceState);   	

            if (isDialog) 
            {
            	// Overrides the default of 550 only in dialog mode; the stored value is the
            	// extra's value, or the current default when the extra is absent.
            	if((extras != null) && extras.containsKey("dialogHeight"))
            	{
            		dialogHeight = extras.getInt("dialogHeight", dialogHeight);
            	}

            	handleRotation();

                LinearLayout fragCont = (LinearLayout) findViewById(R.id.fragmentHolder_container);
            }

            // requestWindowFeature has to run before setContentView, because the platform refuses
            // window features once content has been added.
            if(actionBarAltered)
            	requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            
            //Inflate the holder layout
            setContentView(R.layout.activity_fragmentholder);

            // This is a view inside activity_fragmentholder, so the lookup only succeeds after
            // setContentView above.
            News12ActionBar actionBar = (News12ActionBar) findViewById(R.id.news12_actionbar);

            actionBar.setActionbarListener(this);	
            actionBar.initalise( this );

            // Weather mode swaps the action bar to back and weather buttons and starts the
            // asynchronous readout; the readout fills in later from the download callback.
            if(isWeather)
            {
                actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.WEATHER);
                updateWeather( actionBar );
            }

            _actionBarLogo = (ImageView) actionBar.findViewById(R.id.actionbar_image);
            changeLogo();

            // The portrait lock and up-button setup apply whenever the key is present, even when
            // its value is an empty string and no fragment gets loaded.
            if ( loadThisFragment != null )
		    {
                //Setup our actionbar if there's a hosted fragment.
                setupActionBar();

                //Setup our fragment orientation support
                if(Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO)
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                else
                    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		        // An empty class name is treated as nothing to show, so the holder appears with
		        // only the action bar.
		        if(!loadThisFragment.equals(""))
                {
                    // The whole extras bundle becomes the fragment's arguments, so the fragment
                    // sees the same flags and class name that this activity read. The fragment
                    // must exist before loadFragment runs, because that method silently does
                    // nothing while displayedFragment is null.
                    loadByReflection(loadThisFragment, extras);
                    loadFragment();
                }
			}
			else
			{
                //If no fragment came through, log exception
                new Exception("FragmentHolderActivity is missing what class to open!").printStackTrace();
			}
        } catch (Exception e)
        {
            e.printStackTrace();
            finish();
        }
	}

    /**
     * Needs a class reachable by Class.forName with an accessible no-argument constructor. Every
     * failure is only logged, which leaves displayedFragment untouched.
     */
    protected void loadByReflection(String loadThisFragment, Bundle extras)
    {
        try
        {
            //Create auto-identified instance of class to open
            Class<?> cls = Class.forName(loadThisFragment);
            Object fragObj = cls.newInstance();

            // If successful, then assign to member Fragment.
            if(fragObj instanceof Fragment)
            {
                // An object that is not a support Fragment is dropped, and then nothing is added
                // to the layout.
                displayedFragment = (Fragment) fragObj;
                displayedFragment.setArguments(extras);
            }
        }
        catch (ClassNotFoundException e)
        { e.printStackTrace(); }
        catch (InstantiationException e)
        { e.printStackTrace();}
        catch (IllegalAccessException e)
        { e.printStackTrace(); }
        catch (Exception e)
        { e.printStackTrace(); }
    }

    protected void loadFragment()
    {
        try
        {
            //If we have a fragment, we add it to the layout.
            if(displayedFragment != null)
            {
                FragmentManager fragmentManager = getSupportFragmentManager();
                // Each call adds another instance to the container; onCreate makes exactly one
                // call.
                fragmentManager.beginTransaction().add(R.id.fragmentHolder_fragment, displayedFragment).commit();
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Works on the platform action bar, which can be null when the theme has none; it shows the up
     * affordance and hides the title and icon so the custom bar stays the visible header.
     */
    protected void setupActionBar()
    {
        //Setup the actionbar
        if(getActionBar() != null)
        {
        	getActionBar().setDisplayHomeAsUpEnabled(true);
        	getActionBar().setHomeButtonEnabled(true);
        	getActionBar().setDisplayShowTitleEnabled(false);
        	getActionBar().setIcon(android.R.color.transparent);
            getActionBar().setDisplayUseLogoEnabled(false);
        }
    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
	    // Returning false means no options menu is shown for this activity.
	    return false;
	}
	
	/**
	 * With a hosted fragment, every item, including home, goes to the default handling. Without a
	 * fragment, home simply closes the activity.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item) 
	{
		if(displayedFragment != null)
			return super.onOptionsItemSelected(item);
		else
		{
			if (item.getItemId() == android.R.id.home) 
			{
				finish();
				return true;
			}
			else
				return super.onOptionsItemSelected(item);
		}     
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
	{
        // Runs before super so the measurement uses the new configuration's display size in dialog
        // mode.
        handleRotation();
        super.onConfigurationChanged(newConfig);
    }

    private void handleRotation()
    {
        try 
        {
            if(isDialog)
            {
		        Display display = getWindowManager().getDefaultDisplay();
		        
				int width;
				int height;
				
				// Display.getSize exists only from API 13; older devices fall back to the
				// deprecated getWidth and getHeight.
				if (android.os.Build.VERSION.SDK_INT >= 13) 
				{
				    Point size = new Point();
				    display.getSize(size);
				    width = size.x;
				    height = size.y;
				} else 
				{
				    width = display.getWidth();
				    height = display.getHeight();
				}	
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	     super.onActivityResult(requestCode, resultCode, data);	     
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();

		// The foreground and background calls to comScore are paired in onResume and onPause.
		// Exceptions are swallowed so analytics can never break the lifecycle.
		try{ comScore.onEnterForeground(); } catch(Exception e){e.printStackTrace();}
	}

	@Override
	protected void onPause() 
	{
		super.onPause();

		try{ comScore.onExitForeground(); } catch(Exception e){e.printStackTrace();}
	}
	
	//=========================Actionbar Methods========================================================================
	
	@Override
	public void backButton() 
	{
		goBackNow();		
	}

    private void goBackNow()
    {
        // overridePendingTransition placed right after finish picks the exit animation: a slide
        // down when upDownSlide is set, otherwise a left-to-right slide.
        finish();

        if (upDownSlide)
            overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
        else
            overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    //================= WEATHER ACTIONBAR BUTTONS =============================================
    public void updateWeather(News12ActionBar actionBar)
    {
        try
        {
            ImageView weatherIcon = (ImageView) actionBar.findViewById(R.id.weather_button);
            TextView temperature = (TextView) actionBar.findViewById(R.id.weather_readout);

            final View.OnClickListener listener = new View.OnClickListener()
            {
                    @Override
                    public void onClick(View v)
                    {
                        mApplication.onOpenAlert();
                    }
            };

            final View.OnClickListener contextListener = new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    contextButton(v);
                }
            };

            // With at least one active weather alert, the icon becomes the alert icon and tapping
            // it opens the alert. Otherwise both the icon and the temperature open the weather
            // fragment through contextButton. getWeather's callback may later replace the icon
            // image and listener.
            if(mApplication._alertItems != null && mApplication._alertItems.weatheralerts != null && mApplication._alertItems.weatheralerts.size() > 0)
            {
                actionBar.showHideWeatherButton(true);
                actionBar.showHideWeatherText(true);
                weatherIcon.setImageDrawable(getResources().getDrawable(R.drawable.icon_alert));

                getWeather(weatherIcon, actionBar, temperature, listener,contextListener);

                weatherIcon.setOnClickListener(listener);
                temperature.setOnClickListener(contextListener);
            }
            else
            {
                getWeather(weatherIcon, actionBar, temperature, listener,contextListener);

                actionBar.showHideWeatherButton(true);
                actionBar.showHideWeatherText(true);

                weatherIcon.setOnClickListener(contextListener);
                temperature.setOnClickListener(contextListener);
            }
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void getWeather(final ImageView weatherIcon, final News12ActionBar actionBar, final TextView temperature, final View.OnClickListener listener, final View.OnClickListener contextListener)
    {
        try
        {
            // Region link and city come from the application object, so the readout follows the
            // currently selected region.
            String setupRegionWeatherLink = mApplication.setupRegionWeatherLink();

            PSDMFeedManager.getWeatherFeed(setupRegionWeatherLink, mApplication.setupRegionWeatherCity(), new PSDMFeedManager.PSDMFeedListener()
            {
                @Override
                public void onSuccess(Object result)
                {
                    try
                    {
                        // Storing the page on the shared application object is what lets
                        // contextButton pass the latest forecast into Fragment_Weather.
                        mApplication._weatherPage = (CO_WeatherPage) result;

                        CO_ForecastItem weather = mApplication._weatherPage.currentWeather;

                        // The condition icon replaces the current image only when the alert list
                        // exists and is empty. When the list is null or holds alerts, the image is
                        // left as is and tapping the icon opens alerts.
                        if (mApplication._alertItems != null && mApplication._alertItems.weatheralerts != null && mApplication._alertItems.weatheralerts.size() < 1)
                        {
                            try
                            {
                                if (weather.iconName != null)
                                {
                                    if (!weather.iconName.equals(""))
                                        weatherIcon.setImageBitmap(getIcon(weather.iconName.replace(".png", "@2x.png")));
                                } else weatherIcon.setImageBitmap(getIcon("115@2x.png"));
                            } catch (IOException e)
                            {
                                e.printStackTrace();
                            }

                            weatherIcon.setOnClickListener(contextListener);
                        }
                        else weatherIcon.setOnClickListener(listener);

                        temperature.setText(weather.temp);

                        actionBar.showHideWeatherButton(true);
                        actionBar.showHideWeatherText(true);

                        temperature.setOnClickListener(contextListener);
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(DownloaderException exception)
                {
                    // On failure the readout is left as it was and the error goes to the shared
                    // handler.
                    News12ErrorHandler.handleVolleyError(getApplicationContext(),exception);
                }

                @Override
                public void onCancelled()
                {}
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Builds the asset path by prefixing the name with weathericons/wx_. Any failure to open or
     * decode, a missing file included, falls back to the bundled wx_115 drawable, so in practice
     * the declared IOException does not escape.
     */
    private Bitmap getIcon(String fileName) throws IOException
    {
        Bitmap largeIcon;
        try
        {
            AssetManager assMan = this.getAssets();
            InputStream istr = assMan.open("weathericons/wx_" + fileName);
            // The finally block closes the asset stream whether or not decoding succeeds.
            try { largeIcon = BitmapFactory.decodeStream( istr ); }
            finally { istr.close(); }
        }
        catch (Exception e)
        {
            e.printStackTrace();
            largeIcon = BitmapFactory.decodeResource( this.getResources(), R.drawable.wx_115 );
        }
        return largeIcon;
    }

    /**
     * Maps the current region abbreviation to a logo by its position in the alphabetically sorted
     * region_abbrev array. The switch cases therefore depend on that sorted order, not on the
     * order in the resource file.
     */
    private void changeLogo()
    {
        //Alphabetical finder...
        String regionAbbrev = mApplication._regionAB;

        List<String> abbrevs = Arrays.asList(getResources().getStringArray(R.array.region_abbrev));
        Collections.sort(abbrevs);
        // indexOf returns -1 when the abbreviation is null or not in the array, which falls
        // through to the generic logo.
        int regionID = abbrevs.indexOf(regionAbbrev);

        switch(regionID)
        {
            case 0:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_brooklyn));
                break;

            case 1:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_bronx));
                break;

            case 2:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_connecticut));
                break;

            case 3:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_hudsonvalley));
                break;

            case 4:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_longisland));
                break;

            case 5:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_newjersey));
                break;

            case 6:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_westchester));
                break;

            default:
                _actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.news12_logo));
        }
    }

    /**
     * Builds a Fragment_Weather with fixed navigation entries as arguments: index 1 as
     * "videoItem", plus index 5's link as "sevenDays" when its title matches case-insensitively.
     * It also passes the stored weather page. A navigation list shorter than six entries throws,
     * and the catch below swallows it, so nothing opens.
     */
    @Override
    public void contextButton(View v)
    {
        try
        {
            Fragment weatherFrag = new Fragment_Weather();
            // Sets the shared weather flag before the fragment is created or shown.
            mApplication.isWeatherFT = true;

            Bundle args = new Bundle();
            args.putSerializable("videoItem", mApplication._navigationItems.get(1));
            if(mApplication._navigationItems.get(5)._title.toLowerCase().equals("7-day forecast details"))
                args.putString("sevenDays", mApplication._navigationItems.get(5)._link);
            args.putSerializable("weatherItem", mApplication._weatherPage);
            weatherFrag.setArguments(args);

            ((Fragment_Weather)weatherFrag).fromSpecialR = "";
            ((Fragment_Weather)weatherFrag).fromSpecialA = -1;

            int size = mApplication._navigationItems.size();
            int cnt = -1;
            // Finds the first navigation entry of type "weather" so MainActivity can highlight it;
            // cnt stays -1 if there is none.
            for (int i = 0; i < size; i++)
            {
                if (mApplication._navigationItems.get(i)._type.equals("weather"))
                {
                    cnt = i;
                    break;
                }
            }

            // getParent is non-null only when this activity is embedded in another. When the
            // parent is not MainActivity, the weather fragment is built and then discarded.
            if(this.getParent() instanceof MainActivity)
            {
                ((MainActivity) this.getParent()).changeFragment(weatherFrag, 0, 0);
                ((MainActivity) this.getParent()).setSelectedMainItem(cnt);
            }
        } catch(Exception e){ e.printStackTrace(); }
    }
}
