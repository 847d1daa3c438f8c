/*
 * Main screen of the app: a navigation drawer picks what the single fragment container shows, and
 * most picks download a feed first and then swap the fragment from the download callback. Setup
 * builds the drawer, the banner ad and the first view pager. It then starts the alert checker, the
 * iSend download and, while bgDownloaderOn is set, the background downloader. A region change
 * downloads new navigation and section fronts and rebuilds the drawer, logo, ad and alert checker
 * from them. mCurrentFragment is shared state: changeFragment sets it, and the back button, the
 * activity result and the drawer handlers all branch on its class. Weather locations are kept as
 * serialized lists in private files that getWeather reads and onLocationDownloaded rewrites.
 */
package com.sollario.phone.news12.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMAlertManager;
import com.example.news12volleydownloader.PSDMArticleManager;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.PSDMSectionFrontRefresh;
import com.example.news12volleydownloader.PSDMStartupDownloader;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.customobjects.CO_AdvertPage;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_FeaturePage;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_LocationItem;
import com.example.news12volleydownloader.customobjects.CO_MediaFront;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.example.news12volleydownloader.customobjects.CO_WeatherPage;
import com.example.news12volleydownloader.customobjects.CO_iSend;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.inrix.sdk.InrixCore;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.components.FollowArticleHeadService;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.MapUIController;
import com.sollario.phone.news12.components.NavigationDraw;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.fragments.Fragment_Audio_Instructions;
import com.sollario.phone.news12.fragments.Fragment_Facebook;
import com.sollario.phone.news12.fragments.Fragment_Features;
import com.sollario.phone.news12.fragments.Fragment_Info;
import com.sollario.phone.news12.fragments.Fragment_Photos_Videos;
import com.sollario.phone.news12.fragments.Fragment_Playlist;
import com.sollario.phone.news12.fragments.Fragment_Scores;
import com.sollario.phone.news12.fragments.Fragment_Search;
import com.sollario.phone.news12.fragments.Fragment_Section_Front;
import com.sollario.phone.news12.fragments.Fragment_Settings;
import com.sollario.phone.news12.fragments.Fragment_Single_Section;
import com.sollario.phone.news12.fragments.Fragment_TVChannels;
import com.sollario.phone.news12.fragments.Fragment_Traffic;
import com.sollario.phone.news12.fragments.Fragment_Twitter;
import com.sollario.phone.news12.fragments.Fragment_ViewPager;
import com.sollario.phone.news12.fragments.Fragment_Weather;
import com.sollario.phone.news12.fragments.Fragment_WeatherForecast;
import com.sollario.phone.news12.fragments.Fragment_Weather_Overlays;
import com.sollario.phone.news12.fragments.Fragment_Webview;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;
import com.urbanairship.UAirship;
import com.wsi.android.framework.map.WSIMapView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MainActivity extends BaseActivity implements
        Listeners.FragmentManagerCallback, MapUIController, Listeners.MapCallback, Listeners.UpdateMenu {
	
	private static final String KEY_REGIONLOCATION = "region_location";
	private static final String KEY_WEATHERLOCATIONS = "weather_locations";
	private static final String MAP_SCREEN_TAG = "map_screen_tag";

	/**
	 * The fragment last passed to changeFragment, or one that a back handler has made current
	 * again; onBackPressed, onActivityResult and notifyAudioAdapters branch on its class.
	 */
	protected Fragment mCurrentFragment;
	private ImageView _actionBarLogo;
	private News12ActionBar _actionBar;
	public DrawerLayout mNavigationDrawer;
	public NavigationDraw mNavigationDraw;
	private FrameLayout mfragmentLayout;
	private ProgressDialog _spinnerDialog = null;
	/**
	 * Screen width in pixels, read once in setupNavigationDrawer; the drawer slide offset is
	 * multiplied by it to shift the content.
	 */
	private float _drawableLWidth;
	/**
	 * Previous shift in pixels; before Honeycomb the zero-length animation in moveMainContentOver
	 * starts from this value.
	 */
	private float lastTranslate = 0.0f; 
	private float currentTranslate = 0.0f;
	/**
	 * Main drawer index that the back handlers reselect when they return to the view pager;
	 * regionChangeComplete resets it to 4.
	 */
	protected int naviMainSelectedIndex = 4;
	private boolean _showLogs = false;
	/**
	 * Whether the scores screen last opened was a high-school one; switchOnSubItems compares it
	 * with the tapped title to decide whether to replace the fragment.
	 */
	private boolean _isHighSchool = false;
	/**
	 * When true, the background downloader is started after the start data loads and again after
	 * every region change.
	 */
	protected boolean bgDownloaderOn = true;
	/**
	 * Set by loadDeepSection so that the next alert arrival does not refresh the section fronts;
	 * newAlerts clears it again.
	 */
	private boolean deepUpdated = false;
	
	private FrameLayout _advertContainer;
	private PublisherAdView _advert;
	/**
	 * Read by showHideDFP: while false the ad container stays hidden whatever is asked.
	 */
	public boolean adLoaded;

	/**
	 * True while a region change comes from settings; only then does regionChangeComplete save the
	 * region and update the account and weather location. Every end of the download clears it.
	 */
	public boolean isSettingChange = false;
	/**
	 * Region index of the latest region change request, or -1 before any.
	 */
	public int mNewRegionIndex = -1;

	/**
	 * Arguments of the feature screen being built; a field so that getNumbersAndLinks can finish
	 * filling the same bundle that downloadFeature began. Each downloadFeature call replaces it.
	 */
	private Bundle featureArgs;
	private boolean liveVideoBool;

	// Callback for when the start data has been loaded
	public interface StartDataLoaded {
		void success();
	}

	@Override
	public void setupActivityView() {
		setContentView(R.layout.activity_main);
	}

	@Override
	public void setupActivity(Bundle savedInstanceState) {
		// On an intent with killFinish set to true, the splash screen is started in a new, cleared
		// task and setup stops before any view is built; onDestroy reads the same extra.
		_activityName = "Main";
		try {
			mApplication._mainActivity = this;
			mApplication.mLandingPageActive =true;
			_actionBar = (News12ActionBar) findViewById(R.id.action_bar);
			_actionBar.initalise(this);
			_actionBarLogo = (ImageView) findViewById(R.id.actionbar_image);
			_showLogs = Boolean.parseBoolean(getResources().getString(R.string.showlogs));
			if (getIntent().hasExtra("killFinish")) {
				boolean finish = getIntent().getBooleanExtra("killFinish", false);
				if (finish) {
					Log.d("Oswin", "Splashy splashy");
					Intent splashIntent = new Intent(this, SplashActivity.class);
					splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
	                        | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					startActivity(splashIntent);
					return;
				}
			}
			// Order matters: the drawer must exist before NavigationDraw.init receives it, and
			// setUpViews must find the fragment container before startFragment swaps a fragment
			// into it.
			setupNavigationDrawer();
			setupNavigationLists();
			setupAdvert();
			setUpViews();
			changeLogo();
			startFragment();
			Log.d("Tobiah", "region= "+ mApplication._region);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Loads the start data, then shows the first fragment and starts the downloads.
	 */
	protected void startFragment() {
		// getStartData here calls success at once; a subclass can load data first. Only then is
		// the first fragment shown and are the alert checker, iSend download and background
		// downloader started, since they use the loaded navigation items and section fronts.
		getStartData(new StartDataLoaded() {

			@Override
			public void success() {
				changeFragment(getStartFragment(), 0, 0);
				setNavigationIndexes();
				startDownloadingAlerts();
				updateIsend();
				if (bgDownloaderOn) {
					PSDMVolleyBoss.startBackgroundDownloader(
							mApplication._navigationItems,
							mApplication._sectionFronts,
							mApplication._alertItems);
				}
				
			}
		});
	}
	
	/**
	 * Get the first fragment to be used in the activity
	 * @return The Fragment to be used for the first screen
	 */
	protected Fragment getStartFragment() {
		// The plain view pager of all section fronts; an empty special argument marks it as not a
		// special project.
		Fragment frag = new Fragment_ViewPager();
		Bundle posArg = new Bundle();
		posArg.putString("special", "");
		frag.setArguments(posArg);
		return frag;
	}
	
	/**
	 * Used to load the first data, called from startFragment()
	 * @param listener Listener notified once the data has loaded
	 */
	protected void getStartData(StartDataLoaded listener) {
		// No data to load here, so the listener succeeds at once; subclasses override this to
		// download first.
		listener.success();
	}
	
	/**
	 * Sets the initial indexes of the sliding menu
	 */
	protected void setNavigationIndexes() {
		// Selects main drawer entry 4, the same value naviMainSelectedIndex starts with.
		mNavigationDraw.mainItemSelected(4);
	}
	
	private void setUpViews() {
		try {
			mfragmentLayout = (FrameLayout) findViewById(R.id.fragment_main_view);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void setupInrix() {
		// Starts the traffic SDK with the application context.
		InrixCore.initialize(getApplicationContext());
	}
	
	private void setupNavigationDrawer() {
		try {
			DisplayMetrics displaymetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			// Full screen width in pixels, not the drawer width: the content is pushed by
			// slideOffset times this.
			_drawableLWidth = displaymetrics.widthPixels;
			mNavigationDrawer = (DrawerLayout) findViewById(R.id.navi_drawer);
			// Locked closed, the drawer cannot be swiped open; openMenu and closeMenu still open
			// and close it in code.
			mNavigationDrawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			mNavigationDrawer.setFocusableInTouchMode(false);
			mNavigationDrawer.setDrawerListener(new DrawerLayout.DrawerListener() {
				@Override
				public void onDrawerStateChanged(int newState) {
				}

				@SuppressLint("NewApi")
				@Override
				public void onDrawerSlide(View drawerView, float slideOffset) {
					// slideOffset runs from 0 when closed to 1 when fully open; with a 1080 px
					// wide screen and the drawer half open, the content moves 540 px to the right.
					float moveFactor = (_drawableLWidth * slideOffset);
                    currentTranslate = moveFactor;
                    moveMainContentOver(currentTranslate);
                    lastTranslate = currentTranslate;
				}

				@Override
				public void onDrawerOpened(View drawerView) {
					_actionBar.displayMenuButton(true);
				}

				@Override
				public void onDrawerClosed(View drawerView) {
					_actionBar.displayMenuButton(false);
					// Lets the navigation component act once the drawer is fully shut.
					mNavigationDraw.onDrawerClosed();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void setupNavigationLists() {
		try {
			// Builds a fresh drawer model on each call; regionChangeComplete calls this again so
			// the menu reflects the new region's navigation items, and selects section front 0.
			mNavigationDraw = new NavigationDraw();
			mNavigationDraw.init(this, mNavigationDrawer);
			mNavigationDraw.subsectionFrontChange(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles a main item selected in the navigation drawer
	 */

	public void switchOnMainItems(CO_NavigationItem navItem)
	{
		// Branches on the item type, compared without case; the first matching type wins, so the
		// swipe test further down only applies to types not named above it.
		if (navItem._type.equalsIgnoreCase("liveVideo")) {
			if (PS_HttpUtils.isNetworkAvailable(getApplicationContext())) {
				// The spinner stays up while the video activity starts; onResume dismisses it when
				// this screen comes back.
				showSpinnerDialog();
				hasOpenedNewActivity = true;
				CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
				liveItem.video_url = navItem._link;
				liveItem.title = navItem._title;
				liveItem.omni = navItem._omni;
				Bundle newBundle = new Bundle();
				newBundle.putBoolean("hasFading", false);
				// The video screen receives a live-feed item built from the drawer entry's link,
				// title and tracking data.
				newBundle.putSerializable("liveItem", liveItem);
				Intent intent = new Intent(this, Activity_Video.class);
				intent.putExtras(newBundle);
				startActivity(intent);
			} else {
				isOfflineMode(getString(R.string.offline_videos));
			}
		} else if (navItem._type.equalsIgnoreCase("alerts")) {

			// Alerts only react while the push library is running.
			if(UAirship.isFlying()) {
				mApplication.mHeaderServiceWatcher.onServiceClicked();
			}
		} else if (navItem._type.equalsIgnoreCase("info")) {
			changeFragment(new Fragment_Info(), 0, 0);
		} else if (navItem._type.equalsIgnoreCase("settings")) {
			changeFragment(getSettingsFragment(), 0, 0);
		} else if (navItem._type.equalsIgnoreCase("facebook")) {
			changeFragment(new Fragment_Facebook(), 0, 0);
		} else if (navItem._type.equalsIgnoreCase("twitter")) {
			changeFragment(new Fragment_Twitter(), 0, 0);
		} else if (navItem._type.equalsIgnoreCase("isend")) { 
			iSendOpenAttempt();
		} else if (navItem._type.equalsIgnoreCase("search")) {
			changeFragment(new Fragment_Search(), 0, 0);
		} else if (navItem._type.equalsIgnoreCase("carplay")) {
			carPlayPress();
		} else if (navItem._type.equalsIgnoreCase("polls")) {
			if (PS_HttpUtils.isNetworkAvailable(this)) {
				Fragment photVidFrag = new Fragment_Webview();
				Bundle args = new Bundle();
				args.putString(getString(R.string.URL_KEY), navItem._link);
				args.putBoolean("openInBrowser", false);
				photVidFrag.setArguments(args);
				// Polls open inside the app in a web view, sliding in from the right, and only
				// with a network.
				changeFragment(photVidFrag, R.anim.in_from_right, R.anim.out_to_left);
			} else {
				isOfflineMode(getString(R.string.offline_polls));
			}
		} else if (navItem._type.equalsIgnoreCase("photos")) {
			downloadPhotosVideos(navItem._link, PhotoVideoOrBoth.PHOTO);
		} else if (navItem._type.equalsIgnoreCase("video")) {
			downloadPhotosVideos(navItem._link, PhotoVideoOrBoth.VIDEO);
		} else if (navItem._type.equalsIgnoreCase("photosandvideo")) {
			downloadPhotosVideos(navItem._link, PhotoVideoOrBoth.BOTH);
		} else if (navItem._type.equalsIgnoreCase("advertising") && navItem._swipe.equalsIgnoreCase("no")) {
			String s = navItem._link;
			downloadAdvertising(navItem);
		} else if (navItem._type.equalsIgnoreCase("listen")) {
			// A call needs a ready SIM; otherwise only a toast is shown.
			TelephonyManager telMan = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
			if (telMan.getSimState() == TelephonyManager.SIM_STATE_READY) {
				areYouSure(navItem._link);
			} else {
				Toast.makeText(this, "Use of this feature requires a SIM card", Toast.LENGTH_LONG).show();
			}
		} else if (navItem._type.equalsIgnoreCase("playlist")) {
			changeFragment(new Fragment_Playlist(), 0, 0);
		} else if (navItem._type.equalsIgnoreCase("traffic")) {
			if (PS_HttpUtils.isNetworkAvailable(getApplicationContext())) {
				// From API 23 on, the location permission is requested first; the traffic screen
				// then opens from onRequestPermissionsResult once it is granted. The rationale
				// dialog is shown only when the system asks for one and it has not yet been shown.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1) {
					if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) || mPermissionsAlertDisplayed) {
						ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_LOCATIONS);
					} else {
						displayReasoning("Location", new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_LOCATIONS);
					}
				} else {
					loadTrafficFragment();
				}
			} else {
				isOfflineMode(getString(R.string.offline_traffic));
			}
		} else if (navItem._type.equalsIgnoreCase("webview")) {
			Fragment photVidFrag = new Fragment_Webview();
			Bundle args = new Bundle();
			args.putString(getString(R.string.URL_KEY), navItem._link);
			args.putBoolean("openInBrowser", false);
			photVidFrag.setArguments(args);
			changeFragment(photVidFrag, R.anim.in_from_right, R.anim.out_to_left);
		} else if (navItem._type.equalsIgnoreCase("weblink")) {
			hasOpenedNewActivity = true;
			Intent webBrowser = new Intent(this, News12WebView.class);
			webBrowser.putExtra("webTitle", "News12");
			webBrowser.putExtra("URL", navItem._link);
			// The external link opens in the in-app browser activity with REFRESH_KILL as the
			// request code.
			startActivityForResult(webBrowser, REFRESH_KILL);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else if (navItem._type.equalsIgnoreCase("mainapp")) {
			try {
		        // getLaunchIntentForPackage returns null when that package is not installed, so
		        // startActivity throws and the toast below tells the user.
		        Intent launchIntent = getPackageManager().getLaunchIntentForPackage("com.sentinelbd.news12");
		        startActivity(launchIntent);
		    } catch(Exception anfe) {
		        Toast.makeText(getApplicationContext(), getString(R.string.no_main_app), Toast.LENGTH_SHORT).show();
		        anfe.printStackTrace();
		    }
		} else if (navItem._type.equalsIgnoreCase("weather")) {
			if (PS_HttpUtils.isNetworkAvailable(getApplicationContext())) {
				getWeather();
			} else {
				isOfflineMode(getString(R.string.offline_weather));
			}
		} else if (navItem._swipe.equalsIgnoreCase("yes") || (navItem._type.equalsIgnoreCase("specialproject") && navItem._swipe.equals("yes")) || (navItem._type.equalsIgnoreCase("specialprojectb") && navItem._swipe.equals("yes"))) {
			Integer viewPagerIndex = navItem._viewPagerIndex;
			if (viewPagerIndex != null)
			{	
				// Only a full view pager can scroll to the index; one showing a single section has
				// a different page list, so a new full pager replaces it.
				if (mCurrentFragment instanceof Fragment_ViewPager && ((Fragment_ViewPager)mCurrentFragment).singleSection==null) {
					((Fragment_ViewPager)mCurrentFragment).displaySectionFront(viewPagerIndex);
				} else {
					Fragment_ViewPager fvp = new Fragment_ViewPager();
					Bundle args = new Bundle();
					args.putInt("ViewPagerIndex", viewPagerIndex);
					args.putString("special", "");
					fvp.setArguments(args);
					changeFragment(fvp, 0, 0);
				}
			}
		} else if (navItem._type.equalsIgnoreCase("main")) {
			downloadSingleSectionFront(navItem, false);
		} else if ((navItem._type.equalsIgnoreCase("specialproject") && navItem._swipe.equals("no")) || (navItem._type.equalsIgnoreCase("specialprojectb") && navItem._swipe.equals("no"))) {
			downloadSpecial(navItem);
		}
	}
	
	/**
	 * Start traffic fragment
	 */
	
	protected void loadTrafficFragment() {
		try {
			Fragment_Traffic traf = new Fragment_Traffic();
			Bundle args = new Bundle();
			// The traffic screen gets the second navigation item as its live video entry;
			// getWeather passes the same item to the weather screen.
			args.putSerializable("liveVideo", mApplication._navigationItems.get(1));
			traf.setArguments(args);
			changeFragment(traf, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * get new settings Fragment
	 */
	protected Fragment_Settings getSettingsFragment() {
		// Subclasses can return their own settings screen.
		return new Fragment_Settings();
	}
	
	
	/**
	 * Changes to the region named by the selected item.
	 */

	private void continueWithRegionChange(CO_NavigationItem subItem) {
		
		Log.d("Oswin", "Is there anybody in there?");
		SharedPreferences sp = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
		// The saved region index, with 4 when none was saved.
		int oldRegionIndex = sp.getInt(getString(R.string.pref_default_region), 4);
		int newRegionIndex = -1;
		String[] regionList = getResources().getStringArray(R.array.region_names);
		final int listL1 = regionList.length;
		// The last region name equal to the trimmed title wins; when no name matches, the index
		// stays -1.
		for (int i = 0; i < listL1; i++) {
			if (subItem._title.trim().equals(regionList[i])) {
				newRegionIndex = i;
			} 
			if (subItem._title.trim().equals(regionList[i]) && subItem._title.equals(regionList[i])) {
				newRegionIndex = i;
			}
		}
	
		mNewRegionIndex = newRegionIndex;
		changeRegion(newRegionIndex,oldRegionIndex);
	}
	
	/***
	 * Depending on subitem selected from drawer what is behind the menu item.
	 * 
	 * @param subItem
	 * @param isAutoFeature
	 */
	public void switchOnSubItems(CO_NavigationItem subItem,
			boolean isAutoFeature) {
		// Types are compared with case here, unlike in switchOnMainItems; a region pick leaves the
		// current screen and starts a region download.
		if (subItem._type.equals("regionSelection")) {
			continueWithRegionChange(subItem);
		} else if (subItem._swipe.equals("yes")) {
			Log.d("Tobiah", "subswipe");
			Integer viewPagerIndex = subItem._viewPagerIndex;
			if (viewPagerIndex != null) {	
				// Same rule as for main items: a full pager scrolls, anything else is replaced by
				// a new pager at that index.
				if (mCurrentFragment instanceof Fragment_ViewPager && ((Fragment_ViewPager)mCurrentFragment).singleSection==null) {
					((Fragment_ViewPager)mCurrentFragment).displaySectionFront(viewPagerIndex);
				} else {
					Fragment_ViewPager fvp = new Fragment_ViewPager();
					Bundle args = new Bundle();
					args.putInt("ViewPagerIndex", viewPagerIndex);
					args.putString("special", "");
					fvp.setArguments(args);
					changeFragment(fvp, 0, 0);
					// On a deep link, isAutoFeature is true and the drawer is told that a single
					// sub section was opened.
					if (isAutoFeature) {
						mNavigationDraw.singleSubsectionFrontChange();
					}
				}
			}
		} else if (subItem._type.equals("main")) {
				downloadSingleSectionFront(subItem, isAutoFeature);
		} else if (subItem._type.equals("subsection")) {
			// a subsection item opens nothing here
		} else if (subItem._type.equals("feature")) {
			downloadFeature(subItem._link, subItem._title, isAutoFeature);
		} else if (subItem._type.equals("scores")) {
			// A screen is rebuilt only when the kind changes. With _isHighSchool false and the
			// title "High School Football", the first branch opens the scores and sets the flag;
			// tapping "High School Sports" next reaches the last branch, which keeps the scores
			// screen already shown.
			boolean subHighSchool = subItem._title.contains("High School");
			if ((!_isHighSchool) && (subHighSchool)) {
				_isHighSchool = true;
				Fragment_Scores fs = new Fragment_Scores();
				Bundle args = new Bundle();
				args.putString("scores_link", subItem._link);
				fs.setArguments(args);
				changeFragment(fs, 0, 0);
				if (isAutoFeature) {
					mNavigationDraw.singleSubsectionFrontChange();
				}
			} else if ((_isHighSchool) && (!subHighSchool)) {
				_isHighSchool = false;
				Fragment_Scores fs = new Fragment_Scores();
				Bundle args = new Bundle();
				args.putString("scores_link", subItem._link);
				fs.setArguments(args);
				changeFragment(fs, 0, 0);
				if (isAutoFeature) {
					mNavigationDraw.singleSubsectionFrontChange();
				}
			} else {
				// When the kind is unchanged, the flag follows the exact title, and a scores
				// screen is opened only if another screen is shown.
				if (subItem._title.equals("High School Sports")) {
					_isHighSchool = true;
				} else {
					_isHighSchool = false;
				}
				if (!( mCurrentFragment instanceof Fragment_Scores)) {
					Fragment_Scores fs = new Fragment_Scores();
					Bundle args = new Bundle();
					args.putString("scores_link", subItem._link);
					fs.setArguments(args);
					changeFragment(fs, 0, 0);
					if (isAutoFeature) {
						mNavigationDraw.singleSubsectionFrontChange();
					}
				}
			}
		}
	}

	
	/**
	 * Downloads a single section front and shows it
	 * @param subItem
	 * @param isAutoFeature
	 */
	public void downloadSingleSectionFront(CO_NavigationItem subItem, final boolean isAutoFeature) {
		try {
			showSpinnerDialog();
			// The title comes from the main entry selected in the drawer, not from the tapped
			// item.
			CO_NavigationItem navItem = mApplication._navigationItems
					.get(mNavigationDraw.mSelectedMainIndex);

			CO_SectionFront front = new CO_SectionFront();
			front._url = subItem._link;
			front._title = navItem._title;
			// The subtitle is blank when both titles match, so a main entry that is its own sub
			// section shows only one title.
			front._subTitle = (navItem._title.equalsIgnoreCase(subItem._title) ? "" : subItem._title);
			Log.e("Oswin", "Title: "+front._title);
			PSDMSectionFrontRefresh refresh = new PSDMSectionFrontRefresh();
			refresh.refreshSectionFront(front,
					new PSDMFeedManager.PSDMFeedListener() {

						@Override
						public void onSuccess(Object result) {
							try {
								CO_SectionFront sf = (CO_SectionFront) result;								
								if (sf != null) {
                                    if (mCurrentFragment instanceof Fragment_ViewPager) {
                                        mCurrentFragment = null;
                                    }
									Fragment_ViewPager fvp = new Fragment_ViewPager();
									Bundle args = new Bundle();
									Log.d("Tobiah", "single section");
									args.putInt("ViewPagerIndex", 0);
									args.putString("special", "");
									args.putSerializable("singleSection", sf);
									fvp.setArguments(args);
									// changeFragment also dismisses the spinner shown above;
									// failure and cancel dismiss it themselves.
									changeFragment(fvp, 0, 0);
									if (isAutoFeature) {
										mNavigationDraw.singleSubsectionFrontChange();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(
								com.example.news12volleydownloader.DownloaderException exception) {
							// A failed download keeps the current screen and only removes the
							// spinner.
							dismissSpinnerDialog();
						}

						@Override
						public void onCancelled() {
							dismissSpinnerDialog();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Get Index of region
	 * @return index
	 */
	private int getRegionIndex() {
		// Index of the current region name in the region list, or -1 when it is not listed.
		List<String> regionList= Arrays.asList(this.getResources().getStringArray(R.array.region_names));
		return regionList.indexOf(mApplication._region);
	}
	
	/***
	 * Are you sure about links to live phone calls
	 * @param number
	 */
	private void areYouSure(String number) {
		try {
			// The number is kept on the application as a tel: URI; the telephone permission result
			// dials this stored value and then clears it.
			mApplication.mNewNumber = "tel:+" + number;
			AlertDialog.Builder sure = new AlertDialog.Builder(this);
			sure.setTitle("This action will begin a live phone call. Continue?");
			sure.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
						PhoneCallMade();					
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
			sure.setNegativeButton("No", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			sure.create().show();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Start downloading iSendData
	 */
	public void updateIsend() {
		// The result is stored on the application; a failure only prints its cause and leaves the
		// earlier iSend data in place.
		PSDMFeedManager.getiSend(getString(R.string.isend_url),
				new PSDMFeedManager.PSDMFeedListener() {

					@Override
					public void onSuccess(Object result) {
						try {
							Log.d("Oswin", "iSend Success!");
							mApplication.setISend((CO_iSend)result);
						} catch(Exception ex) {
							ex.printStackTrace();
						}
					}

					@Override
					public void onFailure(
							com.example.news12volleydownloader.DownloaderException exception) {
						if (exception.mException != null) {
							exception.mException.printStackTrace();
						}
					}

					@Override
					public void onCancelled() {
						
					}
				});
	}
	
	/***
	 * Start downloading / checking Alerts
	 */
	public void startDownloadingAlerts() {
		try {
			Log.e("Rudger", "startDownloadingAlerts");
			// Checks the alert URL repeatedly with 300 as its interval argument;
			// regionChangeComplete closes and restarts this checker with the new region.
			PSDMAlertManager.startAlertChecker(
					getString(R.string.alerts_url), 300,
					new PSDMAlertManager.PSDMAlertListener() {
						
						@Override
						public void onFailure(
								com.example.news12volleydownloader.DownloaderException exception) {
							
						}
						
						@Override
						public void newAlerts(CO_Alerts newAlerts) {
							Log.i("Rudger", "Downloaded Alerts. Breaking: "+newAlerts.breakingnews.size());
							mApplication.setAlerts(newAlerts);
							// The section fronts are refreshed on each alert arrival, except the
							// first one after a deep link, which only clears deepUpdated so the
							// deep-linked screen is not reset to front 0.
							if (!deepUpdated) {
								updateSectionFrontsIfViewPager();
							} else {
								deepUpdated = false;
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Start downloading weather information from the server and setting it into
	 * the weather component
	 */
	public void getWeather() {
		// The flag is set just before it is read, so the first saved location is taken as home; an
		// empty list throws here, is caught, and the region city is used.
		mApplication.isWeatherFT = true;
		Log.i("Oswin", "Getweather");
		ArrayList<CO_LocationItem> _savedLocations = new ArrayList<CO_LocationItem>();
		CO_LocationItem _homeLocation = null;
		try {
			// The saved locations are a serialized ArrayList in a private file named with the
			// preferences name; onLocationDownloaded writes the same file.
			File weatherLocFiles = getFileStreamPath("weather_locations_"
					+ News12Application.mSharedPreferencesName
					+ ".bodge");
			if (weatherLocFiles.exists()) {
				FileInputStream fis = openFileInput("weather_locations_"
						+ News12Application.mSharedPreferencesName
						+ ".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					_savedLocations = (ArrayList<CO_LocationItem>) is
							.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}

			if (mApplication.isWeatherFT) {
				_homeLocation = _savedLocations.get(0);
			} else {
				// When not the first time, the last location marked selected becomes home.
				for (CO_LocationItem loc : _savedLocations) {
					if (loc.isSelected) {
						_homeLocation = loc;
					}
				}
			}
		}catch (Exception  e) {
			e.printStackTrace();
		}
		
		try {
			// The region's default city is used unless a saved home location is found, in which
			// case its id is sent instead.
			String cityfeed = mApplication.setupRegionWeatherCity();
			if (_savedLocations.size() > 0) {
				if (_homeLocation != null) {
					cityfeed = _homeLocation.id;
				}
			} 
			PSDMFeedManager.getWeatherFeed(
					mApplication.setupRegionWeatherLink(),
					cityfeed, new PSDMFeedManager.PSDMFeedListener() {
						@Override
						public void onSuccess(Object result) {
							// The page is kept on the application and also passed to the weather
							// screen, which is tagged main_weather by changeFragment.
							mApplication._weatherPage = (CO_WeatherPage) result;
							Fragment weatherFrag = new Fragment_Weather();
							Bundle args = new Bundle();
							args.putSerializable("videoItem",
									mApplication._navigationItems
											.get(1));
							args.putSerializable("weatherItem",
									(CO_WeatherPage) result);
							weatherFrag.setArguments(args);
							changeFragment(weatherFrag, 0, 0);
						}

						@Override
						public void onFailure(DownloaderException exception) {
							if (getApplicationContext() != null) {
								News12ErrorHandler.handleVolleyError(getApplicationContext(), exception);
							}
						}

						@Override
						public void onCancelled() {
							
						}
					});
		}catch (Exception  e) {
			e.printStackTrace();
		}
	}
	/**
	 * Loads the media screen using the passed url
	 **/
	private void downloadPhotosVideos(String url,final PhotoVideoOrBoth type) {
		try {
			// Photos, videos and both use the same media feed; only the type passed on tells the
			// screen which to show.
			PSDMMediaFeedManager mediaDownloader = new PSDMMediaFeedManager(getApplicationContext());
			mediaDownloader.getMediaPhoneFrontFeed( url, new PSDMFeedManager.PSDMFeedListener() {

				@Override
				public void onSuccess(Object result) {
					if (type == PhotoVideoOrBoth.PHOTO) {
						// Only a photo feed is kept on the application.
						mApplication._frontPhotos = (CO_MediaFront) result;
					}
					Fragment photVidFrag = new Fragment_Photos_Videos();
					Bundle args = new Bundle();
					args.putSerializable("videoItems", (CO_MediaFront) result);
					// The enum itself goes under isPhoto, so the screen receives PHOTO, VIDEO or
					// BOTH rather than a flag.
					args.putSerializable("isPhoto", type);
					photVidFrag.setArguments(args);
					changeFragment(photVidFrag, 0, 0);
				}

				@Override
				public void onFailure(DownloaderException exception) {
					if ( getApplicationContext() != null ) {
						News12ErrorHandler.handleVolleyError(getApplicationContext(), exception);
					}
				}

				@Override
				public void onCancelled() {
					
				}
			});
			
		}catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Downloads the advertising page and shows it as a single section
	 * @param item CO_NavigationItem
	 */
	public void downloadAdvertising(CO_NavigationItem item) {
		try {
			CO_SectionFront front = new CO_SectionFront();
			front._url = item._link;
			front._title = item._title;
			// The type travels with the request so the refresher can return an advert page; the
			// result is cast to CO_AdvertPage.
			front._type = item._type;
			PSDMSectionFrontRefresh refresh = new PSDMSectionFrontRefresh();
			refresh.refreshSectionFront(front,
					new PSDMFeedManager.PSDMFeedListener() {

						@Override
						public void onSuccess(Object result) {
							try {
								CO_AdvertPage advertPage = (CO_AdvertPage) result;
								
								if (advertPage != null) {
                                    if (mCurrentFragment instanceof Fragment_ViewPager) {
                                        mCurrentFragment = null;
                                    }
									Fragment_ViewPager fvp = new Fragment_ViewPager();
									Bundle args = new Bundle();
									args.putInt("ViewPagerIndex", 0);
									// The advert page is shown as the single section of a pager
									// with one page.
									args.putSerializable("singleSection", advertPage);
									args.putString("special", "");
									fvp.setArguments(args);
									changeFragment(fvp, 0, 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(
								com.example.news12volleydownloader.DownloaderException exception) {
							dismissSpinnerDialog();
						}

						@Override
						public void onCancelled() {
							dismissSpinnerDialog();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads a feature screen
	 * 
	 * @param link
	 */
	public void downloadFeature(final String link, final String title, final boolean isAutoFeature) {
		try {
			featureArgs = new Bundle();
			PSDMFeedManager.getFeatureFeed( link,	new PSDMFeedManager.PSDMFeedListener() {
				@Override
				public void onSuccess(Object result) {
					Log.e("Rudger", "onSuccess");
					try {
						Fragment_Features feature = new Fragment_Features();
						// The feature remembers the main drawer index it was opened from.
						featureArgs.putInt("mainposition", naviMainSelectedIndex);
						featureArgs.putString("featurelink", link);
						featureArgs.putString("featureTitle", title);

						CO_FeaturePage featurePage = (CO_FeaturePage) result;
						featureArgs.putSerializable("featurePage", featurePage);

						// Without a numbers-and-links link the feature opens at once with an empty
						// set; otherwise it opens only after that second download ends.
						if (featurePage.numbersandlinks_link == null) {
							featureArgs.putSerializable(
											"numbersAndLinks", new CO_NumbersAndLinks());
							feature.setArguments(featureArgs);
							changeFragment(feature, 0, 0);
							if (isAutoFeature) {
								mNavigationDraw.singleSubsectionFrontChange();
							}
						} else {
							getNumbersAndLinks(
									featurePage.numbersandlinks_link, feature,
									isAutoFeature);
						}
					} catch (Exception e2) {
						e2.printStackTrace();
					}
				}

				@Override
				public void onFailure(DownloaderException exception) {
					if ( getApplicationContext() != null ) {
						News12ErrorHandler.handleVolleyError(getApplicationContext(), exception);
					}
				}

				@Override
				public void onCancelled() {
					
				}

			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void downloadSpecial(CO_NavigationItem naviItem) {
		try {
			Log.d("Tobiah", "downlSpecial");
			showSpinnerDialog();
			Log.e("Kelmo","url: "+naviItem._link);
			CO_SectionFront front = new CO_SectionFront();
			front._url = naviItem._link;
			front._title = naviItem._title;
			front._type = naviItem._type;
			PSDMSectionFrontRefresh refresh = new PSDMSectionFrontRefresh();
			refresh.refreshSectionFront(front,
					new PSDMFeedManager.PSDMFeedListener() {

						@Override
						public void onSuccess(Object result) {
							try {
								CO_SectionFront sf = (CO_SectionFront) result;
							
								if ( sf != null) {
                                    if (mCurrentFragment instanceof Fragment_ViewPager) {
                                        mCurrentFragment = null;
                                    }
									Fragment_ViewPager fvp = new Fragment_ViewPager();
									Bundle args = new Bundle();
									args.putInt("ViewPagerIndex", 0);
									args.putSerializable("singleSection", sf);
									// Unlike other pagers, the special argument carries the
									// section front's type, so the pager knows which kind of
									// special project it shows.
									args.putString("special", sf._type);
									fvp.setArguments(args);
									changeFragment(fvp, 0, 0);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(DownloaderException exception) {
							dismissSpinnerDialog();
						}

						@Override
						public void onCancelled() {
							dismissSpinnerDialog();
						}
					});

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	/**
	 * Downloads the numbers and links of a feature, then shows the feature.
	 */
	private void getNumbersAndLinks(String url, final Fragment fragment, final boolean isAutoFeature) {
		try {
			// Completes featureArgs from downloadFeature. Success and failure both open the
			// feature, failure with an empty numbers-and-links set; a cancel opens nothing.
			PSDMFeedManager.getNumbersAndLinks(
					url, new PSDMFeedManager.PSDMFeedListener() {
						@Override
						public void onSuccess(Object result) {
							CO_NumbersAndLinks numsLinks = 
									(CO_NumbersAndLinks) result;
							featureArgs.putSerializable(
									"numbersAndLinks", numsLinks);
							fragment.setArguments(featureArgs);
							changeFragment(fragment, 0, 0);
							if (isAutoFeature) {
								mNavigationDraw
										.singleSubsectionFrontChange();
							}
						}

						@Override
						public void onFailure(DownloaderException exception) {
							featureArgs.putSerializable(
									"numbersAndLinks",
									new CO_NumbersAndLinks());
							fragment.setArguments(featureArgs);
							changeFragment(fragment, 0, 0);
							if (isAutoFeature) {
								mNavigationDraw
										.singleSubsectionFrontChange();
							}
						}

						@Override
						public void onCancelled() {
							
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Change regions of the App
	 * 
	 * @param newRegion index of the region to change to
	 * @param oldRegion index of the current region
	 */

	public void changeRegion(final int newRegion, final int oldRegion) {
		try {
			showSpinnerDialog();
			// The new region index must be inside the region name array; the name is lower-cased
			// and its spaces dropped, so "Two Words" is sent as "twowords".
			String[] regions = getResources().getStringArray(R.array.region_names);
			String region = regions[newRegion];
			PSDMVolleyBoss.changeRegion(getString(R.string.navigation_url), region.toLowerCase(Locale.ENGLISH).replace(" ", ""), new PSDMStartupDownloader.PSDMStartupListener() {
				@Override
				public void downloadFailed(DownloaderException ex) {
					dismissSpinnerDialog();
					// Either way the change is over, so a settings-driven change no longer counts
					// as pending.
					if(isSettingChange)
					{
						isSettingChange = false;
					}
				}

				@Override
				public void downloadCancelled() {
					dismissSpinnerDialog();
					if(isSettingChange)
					{
						isSettingChange = false;
					}
				}

				@Override
				public void completelyFinished(
						ArrayList<CO_NavigationItem> navi,
						ArrayList<CO_SectionFront> sectionFronts) {
					// Both old and new indexes are handed on with the downloaded navigation and
					// section fronts.
					regionChangeComplete(navi, sectionFronts, newRegion, oldRegion);
				}
			});
			mNewRegionIndex = newRegion;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void regionChangeComplete(ArrayList<CO_NavigationItem> navi, ArrayList<CO_SectionFront> sectionFronts, int newRegionNo,int oldRegionNo) {
		try {
			// The iSend data is fetched again for the new region.
			updateIsend();
			SharedPreferences sPrefs = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
			String regions[] = getResources().getStringArray(R.array.region_names);
			// The region name is read from the same array by index, and the abbreviation and
			// tracking region are derived from it.
			mApplication._region = regions[newRegionNo];
			mApplication.setupRegionAbbreviation();
			News12_TrackingHelper.setRegion(mApplication._region.toLowerCase(Locale.ENGLISH));
			News12_TrackingHelper.SiteRegionChangeTracking(getApplicationContext(), mApplication._region.toLowerCase(Locale.ENGLISH));
			//Explicit region change
			if(isSettingChange) 
			{
				//Put new region index in preferences
				final SharedPreferences.Editor editPrefs = sPrefs.edit();
				// Only a change made in settings is saved as the default region; a timed reload
				// leaves the preference alone.
				editPrefs.putInt(getString(R.string.pref_default_region), newRegionNo);
				editPrefs.commit();
				
				//Update the account region, then the weather location unless the account is Optimum or compaccount
				String url = getString(R.string.downloadurls_settings_updateregion).replace("{region}", mApplication._region.toLowerCase(Locale.ENGLISH).replace(" ", ""));
				int[] regionIds = getResources().getIntArray(R.array.region_identifers);
				String userId = sPrefs.getString(getString(R.string.pref_prev_userid), "");
				PSDMFeedManager.updateUserAccountRegion(url.replace("{loginregion}",regionIds[newRegionNo] + "").replace("{userid}",userId), new PSDMFeedManager.PSDMFeedListener() {
					@Override
					public void onSuccess(Object result) {
						try{
							JSONObject response = new JSONObject(result.toString());
							Log.e("Kelmo","result: "+response);
						} catch(Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(DownloaderException exception) {
						if ( getApplicationContext() != null ) {
							News12ErrorHandler.handleVolleyError(getApplicationContext(), exception);
						}
					}

					@Override
					public void onCancelled() {
						
					}

				});
				
				// The weather location follows the region's zip code except for the two access
				// levels tested below; the found location is written by onLocationDownloaded.
				String optId = sPrefs.getString(getString(R.string.pref_prev_accesslvl), "");
				Log.e("Kelmo", "AL: "+optId);
				if(!optId.equals("Optimum") && !optId.equalsIgnoreCase("compaccount")){
					PSDMFeedManager.getLocationFromZipCode(mApplication.setupRegionZipCode(), new PSDMFeedManager.PSDMFeedListener() {
						@Override
						public void onSuccess(Object result) {
							onLocationDownloaded(result);
						}
						@Override
						public void onFailure(DownloaderException exception) {
							if ( getApplicationContext() != null ) {
								News12ErrorHandler.handleVolleyError(getApplicationContext(), exception);
							}
							hasOpenedNewActivity = true;
						}

						@Override
						public void onCancelled() {
							
						}
					});
				}
				isSettingChange = false;
			}
			// The application data is replaced before the drawer, logo and fragment are rebuilt
			// from it below.
			mApplication.updateData(navi, sectionFronts);
			if (mCurrentFragment instanceof Fragment_ViewPager) {
				((Fragment_ViewPager) mCurrentFragment).voidSectionFronts();
			}
			naviMainSelectedIndex = 4;
			setupNavigationLists();
			changeLogo();
			// Only a pager or the weather screen is swapped for a new pager; other screens stay as
			// they are.
			changeRegionDisplayFragment();
			dismissSpinnerDialog();
			// The banner is rebuilt because its ad unit depends on the region.
			setupAdvert();
			setRedownloadTime();
			// Closing and resuming the checker before starting it again makes it use the new
			// region's alert handling.
			PSDMAlertManager.closeAlertChecker();
			PSDMAlertManager.resumeAlertCheker();
			startDownloadingAlerts();
			if (bgDownloaderOn) {
				PSDMVolleyBoss.startBackgroundDownloader(navi, sectionFronts, mApplication._alertItems);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	
	/**
	 * Looks a fragment up by the two tags that changeFragment assigns: myFragment for all screens
	 * except weather, main_weather for weather.
	 */
	protected void changeRegionDisplayFragment() {
		try {
			Fragment fragment = getSupportFragmentManager().findFragmentByTag("myFragment");
			if (fragment != null) {
				Fragment_ViewPager fvp = new Fragment_ViewPager();
				Bundle args = new Bundle();
				args.putInt("ViewPagerIndex", 0);
				args.putString("special", "");
				fvp.setArguments(args);
				changeFragment(fvp, 0, 0);
				mApplication._selectedSectionFront = 0;
			} else {
				fragment = getSupportFragmentManager().findFragmentByTag("main_weather");
				if (fragment != null) {
					Fragment_ViewPager fvp = new Fragment_ViewPager();
					Bundle args = new Bundle();
					args.putInt("ViewPagerIndex", 0);
					args.putString("special", "");
					fvp.setArguments(args);
					changeFragment(fvp, 0, 0);
					mApplication._selectedSectionFront = 0;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/***
	 * Updates the sectionFronts if the view pager is being shown to the user
	 */
	public void updateSectionFrontsIfViewPager() {
		// Only the fragment tagged myFragment that is a pager is updated; a full pager gets the
		// new fronts, a closed drawer and section front 0, while a single-section pager only gets
		// its weather refreshed.
		Fragment fragment = getSupportFragmentManager().findFragmentByTag("myFragment");
		if ( fragment != null && fragment instanceof Fragment_ViewPager) {
			if ( ((Fragment_ViewPager) fragment).singleSection == null) {
				((Fragment_ViewPager) fragment).updateSectionFronts();
				mNavigationDrawer.closeDrawer(Gravity.LEFT);
				mApplication._selectedSectionFront = 0;
				mNavigationDraw.subsectionFrontChange(0);
			}
			((Fragment_ViewPager) fragment).updateWeather();
		}
	}
	
	private void onLocationDownloaded(Object result) {
		try {
			ArrayList<CO_LocationItem> savedLocations = new ArrayList<CO_LocationItem>();
			ArrayList<CO_LocationItem> locs = (ArrayList<CO_LocationItem>) result;
			// The first downloaded location is the one for the region's zip code and is marked
			// core; the same object is written to the region file by the second block.
			CO_LocationItem currentZip = locs.get(0);
			currentZip.isCore = true;
			CO_LocationItem homeLocation = null;
			File homeWeatherFile = getFileStreamPath("region_location_"
					+ News12Application.mSharedPreferencesName + ".bodge");
			if (homeWeatherFile.exists()) {
				FileInputStream fis = openFileInput("region_location_"
							+ News12Application.mSharedPreferencesName + ".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					homeLocation = (CO_LocationItem) is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}
			File weatherLocFiles = getFileStreamPath("weather_locations_"
					+ News12Application.mSharedPreferencesName + ".bodge");
			if (weatherLocFiles.exists()) {
				FileInputStream fis = openFileInput("weather_locations_"
							+ News12Application.mSharedPreferencesName + ".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					savedLocations = (ArrayList<CO_LocationItem>) is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}
			// cnt ends as the index of the last saved location that matches, or that is core; the
			// loop on the current zip runs last, so its result overrides the home-location loop.
			int cnt = -1;
			int listL1 = savedLocations.size();
			if ( homeLocation != null) {
				if ( !homeLocation.id.equals(currentZip.id) ) {
					for(int i = 0; i < listL1; i++) {
						if (savedLocations.get(i).id.equals(homeLocation.id)) {
							cnt = i;
						} else if (savedLocations.get(i).isCore) {
							cnt = i;
						}
					}
				}
			}
			for(int i = 0; i < listL1; i++) {
				if (savedLocations.get(i).id.equals(currentZip.id)) {
					cnt = i;
				} else if (savedLocations.get(i).isCore) {
					cnt = i;
				}
			}
			// The found entry is replaced and keeps its selected mark. With saved [A core and
			// selected, B] and a new zip C, cnt is 0 and the list becomes [C selected, B]; with no
			// match and two or more entries, C is inserted at the front instead.
			if ( cnt != -1) {
				if (savedLocations.get(cnt).isSelected) {
					currentZip.isSelected = true;
				}
				savedLocations.set(cnt, currentZip);
			} else if (savedLocations.size() > 0) {
				if ( savedLocations.size() == 1) {
					if (savedLocations.get(0).isSelected) {
						currentZip.isSelected = true;
					}
					savedLocations.set(0, currentZip);
				} else {
					savedLocations.add(0, currentZip);
				}
			} else {
				savedLocations.add(0, currentZip);
			}
			// The updated list overwrites the file getWeather reads.
			FileOutputStream fos = openFileOutput(
					"weather_locations_"
							+ News12Application.mSharedPreferencesName + ".bodge", Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(savedLocations);
				os.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			ArrayList<CO_LocationItem> locs = (ArrayList<CO_LocationItem>) result;
			CO_LocationItem currentZip;
			// Each core location is written to the region file in turn, so the last core one in
			// the result is what stays saved.
			for ( int i = 0, c = locs.size(); i < c; i++ ) {
				currentZip = locs.get(i);
				if ( currentZip.isCore ) {
					FileOutputStream fos = openFileOutput(
							"region_location_"
									+ News12Application.mSharedPreferencesName + ".bodge", Context.MODE_PRIVATE);
					try {
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(currentZip);
						os.close();
					} finally {
						fos.close();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Downloads the stories of the section front being shown and opens the article.
	 * 
	 * @param position
	 *            int
	 */
	public void downloadStoriesForArticles(int position) {
		// Stories come from the section front the pager shows; nothing happens when another screen
		// is current.
		if ( mCurrentFragment instanceof Fragment_ViewPager) {
			int whichSectionFront = ((Fragment_ViewPager) mCurrentFragment).getWhichSectionFrontAmIShowing();
			downloadStories(position, mApplication._sectionFronts.get(whichSectionFront));
		} 
	}
	
	/**
	 * Downloads the stories of the given section front and opens the article.
	 * 
	 * @param position
	 *            int
	 * @param sectionFront
	 *            CO_SectionFront
	 */
	public void downloadStoriesForArticles(int position, CO_SectionFront sectionFront) {
		downloadStories(position, sectionFront);
	}

	/**
	 * Download stories for the user to read in the article screen
	 * 
	 * @param position int
	 * @param sectionFront CO_SectionFront
	 */
	private void downloadStories(final int position, CO_SectionFront sectionFront) {
		try {
			showSpinnerDialog();
			// clone gives a new list holding the same headline objects, so adding the top story at
			// index 0 does not change the section front's own list.
			ArrayList<CO_HeadlinesItem> articleSideBarContents = (ArrayList<CO_HeadlinesItem>) sectionFront.headlines.clone();
			if ( sectionFront.header != null && sectionFront.header.top_story != null ) {
				articleSideBarContents.add(0, sectionFront.header.top_story);
			}
			final ArrayList<CO_HeadlinesItem> headlines = articleSideBarContents;
			final String title = sectionFront._title;
			final String subtitle = sectionFront._subTitle;
			PSDMArticleManager.downloadArticles(sectionFront, new PSDMArticleManager.PSDMGetStoriesListener() {
				@Override
				public void stories(ArrayList<CO_StoryItem> stories) {
					// position is passed on as the article to open; the sidebar list has the top
					// story in front when there is one.
					loadArticleData(position, headlines, stories, title, subtitle);
				}

				@Override
				public void downloadFailed(
						com.example.news12volleydownloader.DownloaderException ex) {
					dismissSpinnerDialog();
					if ( getApplicationContext() != null ) {
						News12ErrorHandler.handleVolleyError(getApplicationContext(), ex);
					}
				}

				@Override
				public void downloadCancelled() {
					dismissSpinnerDialog();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Opens the downloaded stories in the article screen
	 * 
	 * @param position
	 *            int
	 * @param stories
	 *            ArrayList<CO_StoryItem>
	 */
	public void loadArticleData(int position,
			ArrayList<CO_HeadlinesItem> articleSideBarContents,
			ArrayList<CO_StoryItem> stories, String category, String sub_category) {
		try {
			// The spinner from downloadStories is removed before the article screen starts.
			dismissSpinnerDialog();
			Bundle args = new Bundle();
			args.putSerializable("articles", stories);
			args.putInt("article_num", position);
			args.putString("category", category);
			args.putString("sub_category", sub_category);
			args.putSerializable("listcontents", articleSideBarContents);
			hasOpenedNewActivity = true;
			Intent article = new Intent(this, ArticleActivity.class);
			article.putExtra("args", args);
			// The article screen is started with REFRESH_KILL as its request code, as the web link
			// is.
			startActivityForResult(article, REFRESH_KILL);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Changes the fragment on the current view
	 * 
	 * @param changeToMe
	 */
	@Override
	public void changeFragment(Fragment changeToMe, int enterAnimation, int exitAnimation) {
		try {
			// Ordinary screen changes never add to the back stack, so any back stack is cleared.
			changeFragment(changeToMe, enterAnimation, exitAnimation, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void changeFragment(Fragment changeToMe, int enterAnimation, int exitAnimation, boolean addToBackStack) {
		try {
			// Every screen change hides and pauses the banner; showAdvert makes it reappear.
			hideAdvert();
			mCurrentFragment = changeToMe;
			FragmentManager fragMan = getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
			// Custom animations apply only when both ids are non-zero; the pop animations are
			// always the slide from the left.
			if ( enterAnimation != 0 && exitAnimation != 0) {
				fragmentTransaction.setCustomAnimations(enterAnimation, exitAnimation, R.anim.in_from_left, R.anim.out_to_right);
			}
			String fragTag = "myFragment";
			// The weather screen gets its own tag so that changeRegionDisplayFragment can find it;
			// all others share myFragment, which the section-front updates look up.
			if ( changeToMe.getClass().getSimpleName().equals("Fragment_Weather") ) {
				fragTag = "main_weather";
			}
			fragmentTransaction.replace(mfragmentLayout.getId(), changeToMe, fragTag);
			if ( addToBackStack ) {
				// Each entry is named after the count before it, e.g. myFragment_prev0, then
				// myFragment_prev1.
				fragmentTransaction.addToBackStack("myFragment_prev" + fragMan.getBackStackEntryCount() );
			} else {
				destroyFragmentBackStack();
			}
			// Committing with state loss allows the change to run from download callbacks that
			// arrive after the activity saved its state.
			fragmentTransaction.commitAllowingStateLoss();
			dismissSpinnerDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Shows a new ViewPager
	 */
	public void changeFragment() {
		try {
			// Shows the full pager with no index, used by the back handlers to return to the main
			// screen.
			Fragment_ViewPager frag = new Fragment_ViewPager();
			Bundle args = new Bundle();
			args.putString("special", "");
			frag.setArguments(args);
			changeFragment(frag, 0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	protected void destroyFragmentBackStack() {
		try {
			int backCount = getSupportFragmentManager().getBackStackEntryCount();
			// Pops once per entry counted before the loop; each pop is queued, not run at once.
			for(int i = 0; i < backCount; i++) {
				getSupportFragmentManager().popBackStack();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets the navigation to open or close
	 * 
	 * @param v
	 */
	public void openMenu(View v) {
		try {
			Log.d("Oswin", "Open Menu");
			// Opens or closes the drawer and keeps the action bar's menu button in step;
			// bringToFront keeps the opened drawer above the content.
			if (mNavigationDrawer.isDrawerOpen(Gravity.LEFT)) {
				mNavigationDrawer.closeDrawer(Gravity.LEFT);
				if ( _actionBar != null) {
					_actionBar.displayMenuButton(false);
				}
			} else {
				mNavigationDrawer.openDrawer(Gravity.LEFT);
				mNavigationDrawer.bringToFront();
				if ( _actionBar != null) {
					_actionBar.displayMenuButton(true);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Check if drawer is open.
	 * 
	 * @return boolean
	 */
	public boolean isMenuOpen() {
		return mNavigationDrawer.isDrawerOpen(Gravity.LEFT);
	}

	/**
	 * Closes the drawer, or opens it when close is false.
	 */
	public void closeMenu(boolean close) {
		if (close) {
			mNavigationDrawer.closeDrawer(Gravity.LEFT);
		} else {
			mNavigationDrawer.openDrawer(Gravity.LEFT);
		}

	}

	/**
	 * Move main content by the given number of pixels.
	 * 
	 * @param translate
	 *            float - amount
	 */
	@SuppressLint("NewApi")
	private void moveMainContentOver(float translate) {
		// From Honeycomb on, the container is simply translated; older versions use a zero-length
		// animation from the last shift that stays applied afterwards.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mfragmentLayout.setTranslationX(translate);
		} else {
			TranslateAnimation anim = new TranslateAnimation(lastTranslate, 
					translate, 0.0f, 0.0f);
			anim.setDuration(0);
			anim.setFillAfter(true);
			mfragmentLayout.startAnimation(anim);
		}
	}

	/**
	 * Create the spinner to appear stating to the user to wait while the App
	 * downloads from the URL
	 */
	public void showSpinnerDialog() {
		// One dialog is reused until dismissSpinnerDialog drops it; showing while it exists only
		// shows it again. Back cancels and dismisses it without stopping the download.
		if (_spinnerDialog == null) {
			_spinnerDialog = new ProgressDialog(this);
			_spinnerDialog.setMessage(getString(R.string.Downloading));
			_spinnerDialog.setCancelable(true);
			_spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					dialog.dismiss();
				}
			});
		}
		_spinnerDialog.show();
	}

	/**
	 * Dismiss the loading spinner once download has been cancelled or finished.
	 */
	private void dismissSpinnerDialog() {
		try {
			if (_spinnerDialog != null) {
				_spinnerDialog.dismiss();
				// Dropping the reference makes the next showSpinnerDialog build a new dialog.
				_spinnerDialog = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * display a message to the user if they are in offline mode
	 * 
	 * @param message
	 *            in String format
	 */
	private void isOfflineMode(String message) {
		try {
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT)
					.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * To be used by externals code to get assets.
	 * 
	 * @return
	 */
	public AssetManager retrieveAssets() {
		return getAssets();
	}
	
	/**
	 * 
	 * @return News12ActionBar
	 */
	public News12ActionBar getActionBarNEWS12() {
		return _actionBar;
	}
	
	/**
	 * Set the last redownload time
	 */
	private void setRedownloadTime() {
		try {
			// The time of the last region load is saved so checkIfReDownloadContent can measure
			// from it.
			SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
			long currentTime = System.currentTimeMillis();
			SharedPreferences.Editor edit = prefs.edit();
			edit.putLong("reloaddownloadtime", currentTime);
			edit.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Check to see if should be re-downloaded Content
	 */
	private void checkIfReDownloadContent() {
		try {
			SharedPreferences prefs = getSharedPreferences(getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
			// A missing or -1 time means nothing is reloaded.
			if ( prefs.contains("reloaddownloadtime")) {
				long savedTime = prefs.getLong("reloaddownloadtime", -1);
				if ( savedTime != -1 ) {
					long currentTime = System.currentTimeMillis();
					long difference = (currentTime - savedTime);
					// thirty minutes
					if ( difference >= 1800000L) {
						Log.e("Kelmo","region: "+mApplication._region);
						SharedPreferences sp = getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
						int oldRegionIndex = sp.getInt(getString(R.string.pref_default_region), 4);
						changeRegion(oldRegionIndex,oldRegionIndex);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PublisherAdView get_advert() {
		return _advert;
	}

	/**
	 * Set up the advertising
	 */
	private void setupAdvert() {
		_advertContainer = (FrameLayout)findViewById(R.id.dfp_ad);
		// Removing the old views first keeps a region change from stacking a second banner.
		_advertContainer.removeAllViews();
		// The ad unit is the common tag made region specific by AdRequestManager.
		String adUnitId = AdRequestManager.getAdTagWithRegion(this, getString(R.string.dfpCommonTag));
		_advert = AdRequestManager.getAdvert(this, adUnitId, AdSize.BANNER);
		AdRequestManager.setListenerAndLoadAd(_advert, this);
		Log.d("Oswin", "Ad Unit ID: "+adUnitId);
		_advertContainer.addView(_advert);
	}
	
	/**
	 * Make the advert appear and request a new one
	 */
	public void showAdvert() {
		if ( _advertContainer != null ) {
			_advertContainer.setVisibility(View.VISIBLE);
		}
		if ( _advert != null ) {
			_advert.resume();
			// The old request is removed before a new one is made, so each showing loads a fresh
			// ad.
			AdRequestManager.removeAdRequest(_advert);
			AdRequestManager.requestAdvert(_advert);
		}
	}

	/**
	 * Hide the advert and pause it
	 */
	public void hideAdvert() {
		if ( _advertContainer != null ) {
			_advertContainer.setVisibility(View.GONE);
		}
		if ( _advert != null ) {
			_advert.pause();
		}
	}
	
	public void showHideDFP(boolean show) {
		if ( adLoaded) {
			_advertContainer.setVisibility(show? View.VISIBLE : View.GONE);
		} else {
			_advertContainer.setVisibility(View.GONE);
		}
	}


	@Override
	public void onBackPressed() {
		try {
			// An open drawer is closed first and nothing else happens.
			if ( mNavigationDrawer.isDrawerOpen(Gravity.LEFT) ) {
				mNavigationDrawer.closeDrawer(Gravity.LEFT);
			} else {
				if ( mCurrentFragment instanceof Fragment_Settings ) {
					// Settings with more than one page in its flipper goes back one page; from its
					// first page the main pager is shown again.
					if ( ((Fragment_Settings) mCurrentFragment).viewFlipper.getChildCount() > 1 ) {
						((Fragment_Settings) mCurrentFragment).onBackBtnPressed();
					} else {
						mNavigationDraw.mainItemSelected(naviMainSelectedIndex);
						mNavigationDraw.subItemPressed(0, false);
						changeFragment();
					}
				} else if ( mCurrentFragment instanceof Fragment_TVChannels ) {
					((Fragment_TVChannels) mCurrentFragment).backButton();
					backFromTVChannels();
				} else if ( mCurrentFragment instanceof Fragment_Traffic ) {
					backFromTraffic();
				} else if ( mCurrentFragment instanceof Fragment_Weather_Overlays) {
					((Fragment_Weather_Overlays) mCurrentFragment).closeWeatherOverlay();
					// After the overlay closes, the weather fragment still in the manager becomes
					// current again.
					List<Fragment> frag = getSupportFragmentManager().getFragments();
					for ( Fragment currentFrag : frag ) {
						if ( currentFrag instanceof Fragment_Weather ) {
							mCurrentFragment = currentFrag;
						}
					}
				} else if ( mCurrentFragment instanceof Fragment_Weather) {
					// The weather screen gets the first chance; only when it does not consume the
					// press does backFromWeather run.
					if ( !((Fragment_Weather) mCurrentFragment).onBackPressed() ) {
						backFromWeather();
					}
				} else if ( mCurrentFragment instanceof Fragment_WeatherForecast) {
					Log.d("Oswin", "Forecast");
				} else if ( mCurrentFragment instanceof Fragment_Webview) {
					if (((Fragment_Webview) mCurrentFragment).goBackFromWebViewNow()) {	
						mNavigationDraw.mainItemSelected(naviMainSelectedIndex);
						mNavigationDraw.subItemPressed(0, false);
						changeFragment();
					}
				} else if ( !(mCurrentFragment instanceof Fragment_ViewPager)) {
					mNavigationDraw.mainItemSelected(naviMainSelectedIndex);
					mNavigationDraw.subItemPressed(0, false);
					changeFragment();
				} else {
					// A pager with one page is a single section and returns to the full pager; the
					// full pager closes the activity.
					if (((Fragment_ViewPager) mCurrentFragment).pageAdapt.getCount() == 1) {
						mNavigationDraw.mainItemSelected(naviMainSelectedIndex);
						mNavigationDraw.subItemPressed(0, false);
						changeFragment();
					} else {
						finish();
					}
				}
			}
			} catch (Exception e) {
				e.printStackTrace();
				// Whatever failed, back falls back to the main pager.
				mNavigationDraw.mainItemSelected(naviMainSelectedIndex);
				mNavigationDraw.subItemPressed(0, false);
				changeFragment();
			}
	}
	
	protected void backFromWeather() {
		// When the hourly screen is present, the weather screen's overlay is reassigned before
		// leaving.
		if ( getSupportFragmentManager().findFragmentByTag("hourly_screen_tag") != null ) {
			((Fragment_Weather) mCurrentFragment).reassignOverlay();
		}
		if ( getSupportFragmentManager().getBackStackEntryCount() >= 1) {
			getSupportFragmentManager().popBackStack();
		} else {
			// fromSpecialA not -1 means weather was opened from an advertising section: above 0,
			// the first advertising entry's pager index is opened (0 when null); 0 downloads that
			// advertising page again.
			if ( ((Fragment_Weather) mCurrentFragment).fromSpecialA != -1) {
				int size = mApplication._navigationItems.size();
				int cnt = -1;
				for(int i = 0; i < size; i++) {
					if (mApplication._navigationItems.get(i)._type.equals("advertising")) {
						cnt = i;
						break;
					}
				}
				CO_NavigationItem mainItem = mApplication._navigationItems.get(cnt);
				if ( ((Fragment_Weather) mCurrentFragment).fromSpecialA > 0 ) {
					Integer viewPI = mainItem._viewPagerIndex;
					if (viewPI == null) {
						viewPI = 0;
					}
					Fragment_ViewPager fvp = new Fragment_ViewPager();
					Bundle args = new Bundle();
					args.putInt("ViewPagerIndex", viewPI);
					fvp.setArguments(args);
					changeFragment(fvp, 0, 0);
					mNavigationDrawer.closeDrawer(Gravity.LEFT);
				} else {
					downloadAdvertising(mainItem);
				}
			} else if (! ((Fragment_Weather) mCurrentFragment).fromSpecialR.equals("") ) {
				int size = mApplication._navigationItems.size();
				int cnt = -1;
				for(int i = 0; i < size; i++) {
					if (mApplication._navigationItems.get(i)._type.equals(((Fragment_Weather) mCurrentFragment).fromSpecialR)) {
						cnt = i;
						break;
					}
				}
				CO_NavigationItem mainItem = mApplication._navigationItems.get(cnt);
				if ( mainItem._swipe.equals("yes")) {
					Integer viewPI = mainItem._viewPagerIndex;
					if (viewPI == null) {
						viewPI = 0;
					}
					Fragment_ViewPager fvp = new Fragment_ViewPager();
					Bundle args = new Bundle();
					args.putInt("ViewPagerIndex", viewPI);
					fvp.setArguments(args);
					changeFragment(fvp, 0, 0);
					mNavigationDrawer.closeDrawer(Gravity.LEFT);
				} else {
					downloadAdvertising(mainItem);
				}
			} else {
				mNavigationDraw.mainItemSelected(naviMainSelectedIndex);
				mNavigationDraw.subItemPressed(0, false);
				changeFragment();
			} 
		}
	}
	
	protected void backFromTraffic() {
		// The traffic screen handles back first; only when it declines does the main pager come
		// back.
		if ( !((Fragment_Traffic) mCurrentFragment).onBackButton() ) {
			mNavigationDraw.mainItemSelected(naviMainSelectedIndex);
			mNavigationDraw.subItemPressed(0, false);
			changeFragment();
		}
	}
	
	
	/**
	 * Makes the photos and videos fragment current again after leaving the TV channels
	 */
	public void backFromTVChannels() {
		try {
			List<Fragment> frag = getSupportFragmentManager().getFragments();
			// The last photos and videos fragment in the manager becomes current.
			for ( Fragment currentFrag : frag ) {
				if ( currentFrag instanceof Fragment_Photos_Videos ) {
					mCurrentFragment = currentFrag;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.d("AppCore", "MA - onResume");
		try {
			if (liveVideoBool) {
			}
			liveVideoBool = false;
			//Close drawer on resume
			if ( mNavigationDrawer != null ) {
				mNavigationDrawer.closeDrawer(Gravity.LEFT);
			}
			//Comscore
			if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
				comScore.onEnterForeground();
			}
			//Dismiss spinner if it is visible again.
			if ( _spinnerDialog != null ) {
				_spinnerDialog.dismiss();
			}
			// A pending landing page from the push library is opened once with its colour and view
			// extras, then the pending values are reset to null and -1; without one, a deep link
			// is tried.
			if(UAirship.isFlying()) {
				if (mApplication.mLandingPage != null) {

					Intent actionIntent1 = new Intent("com.urbanairship.actions.SHOW_LANDING_PAGE_INTENT_ACTION", mApplication.mLandingPage).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent
						.FLAG_ACTIVITY_SINGLE_TOP).setPackage(UAirship.getPackageName());
					Bundle bundy = new Bundle();
					bundy.putInt("com.urbanairship.LANDING_PAGE_BACKGROUND_COLOR", mApplication.mWebViewBackgroundColor);
					bundy.putInt("com.urbanairship.action.LANDING_PAGE_VIEW", mApplication.mCustomView);
					actionIntent1.putExtras(bundy);
					startActivity(actionIntent1);
					mApplication.mLandingPage = null;
					mApplication.mWebViewBackgroundColor = -1;
					mApplication.mCustomView = -1;
				} else {
			//Try deep link with URI.
					checkDeepLinkStatus();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void loadDeepSection() {
		try {
			// Set first, so the next alert arrival does not reset the screen this deep link opens.
			deepUpdated = true;
			Object[] achieved = sectionChecker();
			if ( achieved != null ) {
				// sectionChecker returns main index, sub index, whether the item is a sub item,
				// and the item itself.
				boolean isSubmenu = (boolean) achieved[2];
				CO_NavigationItem naviItem = (CO_NavigationItem) achieved[3];
				int mainNavi = (int) achieved[0];
				int subNavi = (int) achieved[1];
				if ( naviItem != null ) {
					mNavigationDraw.blankSelections();
					mNavigationDraw.mSelectedMainIndex = mainNavi;
					mNavigationDraw.mSelectedSubIndex = subNavi;
					if ( isSubmenu ) {
						// Sub items open with isAutoFeature true so the drawer records a single
						// sub section.
						switchOnSubItems(naviItem, true);
					} else {
						switchOnMainItems(naviItem);
					}
				}
			}
			// The deep link is cleared whether or not a matching entry was found.
			mApplication.mDeepSection = null;
			mApplication.mDeepSubSection = null;
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	protected Object[] sectionChecker() {
		try {
			int listL1 = mApplication._navigationItems.size();
			for(int i = 0; i < listL1; i++) {
				CO_NavigationItem tempMain = mApplication._navigationItems.get(i);
				
				// Titles are compared without case. With a deep sub section set and sub items
				// present, only a matching sub item is returned; a main entry with no sub items is
				// returned itself, with sub index -1.
				if ( tempMain._title.equalsIgnoreCase(mApplication.mDeepSection)) {
					if ( mApplication.mDeepSubSection != null && tempMain._subsections != null && tempMain._subsections.size() > 0) {
						int listL2 = tempMain._subsections.size();
						for(int j = 0; j < listL2; j++) {
							CO_NavigationItem tempSub = tempMain._subsections.get(j);
							if ( tempSub._title.equalsIgnoreCase(mApplication.mDeepSubSection)) {
								return new Object[]{i, j, true, tempSub};
							}
						}
					} else {
						return new Object[]{i, -1, false, tempMain};
					}
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPause() {
		Log.d("AppCore", "MA - onPause");
		super.onPause();
		try {
			//Comscore
			if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
				comScore.onExitForeground();
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// A kill-finish intent restarts at the splash screen; otherwise, unless refreshKill is
			// set, the downloader is sent to the background and shut down.
			boolean finish = getIntent().getBooleanExtra("killFinish", false);
			if (finish) {
				Intent splash = new Intent(this, SplashActivity.class);
				splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(splash);
			} else {
				if (!refreshKill) {
					PSDMVolleyBoss.applicationBackground();
					PSDMVolleyBoss.uninitalize();
				}
			}
			// Audio and the follow-article service stop on every destroy.
			mApplication.stopAudioService();
			stopService(new Intent(this, FollowArticleHeadService.class));
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	//Map stuff for weather
	@Override
	public void goToPreviousScreen() {
		
	}

	@Override
	public void showMapSettingsScreen() {
		
	}

	@Override
	public void showMapScreen() {
		
	}

	private WSIMapView mMapView;

	@Override
	public void setMap(WSIMapView map) {
		// Holds the weather map view set by the weather screen so getMap can return it.
		mMapView = map;
	}

	@Override
	public WSIMapView getMap() {
		return mMapView;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 33 is the request code carPlayPress uses for the audio instructions, so the audio icons
		// are refreshed after it.
		if (requestCode == 33) {
			notifyAudioAdapters();
		}
		// The weather screen starts the location list from this activity; its result is passed on.
		if (mCurrentFragment instanceof Fragment_Weather) {
			// The weather screen starts activities through this activity, so their results are
			// passed on to it.
			mCurrentFragment.onActivityResult(requestCode, resultCode, data);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void setSelectedMainItem(int index) {
		mNavigationDraw.mainItemSelected(index);
	}

	@Override
	public void setSelectedSubItem(int index) {
		
	}
	
	/**
	 * Which media feed downloadPhotosVideos shows, passed to the photos and videos screen.
	 */
	public enum PhotoVideoOrBoth {
		PHOTO, VIDEO, BOTH
	}
	
	public void carPlayPress()
	{			
		// The first use shows the audio instructions, started with request code 33, and marks them
		// as played; later uses toggle the audio stream.
		if (!((News12Application) getApplication()).getHasAlreadyPlayed())
		{
			Intent intent = new Intent(this, FragmentHolderActivity.class);
			intent.putExtra("loadThisFragment", Fragment_Audio_Instructions.class.getName());
			intent.putExtra("isWeather", true);						
			startActivityForResult(intent, 33);
			((News12Application) getApplication()).hasAlreadyPlayed();	
			mNavigationDraw.closeDrawerLeft();
					
		}	
		else
		{
			if (((News12Application) getApplication()).getAudioStreamerPlaying())
			{
				((News12Application) getApplication()).stopAudio();
			}
			else
			{
				CO_Omniture omni = new CO_Omniture();
				omni._contentTitle = "carplay";
				omni._contentType = "audio";			
				// The tracking hierarchy uses the lower-cased region name and the page name the
				// lower-cased region abbreviation.
				omni._hierarchy = "androidphone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":carplay";
				omni._pageName = "androidphone - carplay - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + "- audio";
				News12_TrackingHelper.pageTracking(this, true, omni);
				((News12Application) getApplication()).startAudio();
			}
			notifyAudioAdapters();
		}		
	}

	private void notifyAudioAdapters() {
		// Redraws the drawer rows, then sets the audio icon in each section page the pager has
		// registered.
		mNavigationDraw.getMainAdapter().notifyDataSetChanged();
		if (mCurrentFragment instanceof Fragment_ViewPager) {
			SparseArray<Fragment> sa = ((Fragment_ViewPager) mCurrentFragment).pageAdapt.registeredFragments;
			
			for( int i=0; i < sa.size(); i++ ) {
				int key = sa.keyAt(i);
				Fragment frag = sa.get( key );
				PullToRefreshListView listView = null;
				if( frag instanceof Fragment_Single_Section ) {
					listView = ((Fragment_Single_Section) frag).listview;
				} else if( frag instanceof Fragment_Section_Front ) {
					listView = ((Fragment_Section_Front) frag).listview;
				}
				if ( listView != null ) {
					// Only the view tagged audioimg in each list gets the on or off icon, matching
					// whether audio is playing.
					ImageView img = (ImageView) listView.findViewWithTag("audioimg");
					if ( img != null ) {
						if ( mApplication.getAudioStreamerPlaying()) {
							img.setImageResource(R.drawable.icon_section_audioon);
						} else {
							img.setImageResource(R.drawable.icon_section_audiooff);
						}
					}
				}
			}
		}
	}
	
	private void changeLogo() {
		String regionAbbrev = mApplication._regionAB;
		List<String> abbrevs = Arrays.asList(this.getResources().getStringArray(R.array.region_abbrev));
		// The abbreviations are sorted alphabetically and the case numbers follow that sorted
		// order; an abbreviation not in the list gives -1 and the default logo.
		Collections.sort(abbrevs);
		int regionID = abbrevs.indexOf(regionAbbrev);
		switch (regionID) {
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
			break;
		}
	}

	@Override
	public void terminate() {
		Log.e("AppCore", "MA - terminate");
		// getSplashActivity lets a subclass choose the splash screen; the cleared new task removes
		// this screen.
		Intent splashIntent = new Intent(this, getSplashActivity());
		splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(splashIntent);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		try {
			switch (requestCode)
			{
				// A cancelled request gives empty result arrays, so the length is checked before
				// the first result is read.
				case PERMISSIONS_LOCATIONS:
				{
					// If request is cancelled, the result arrays are empty.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						loadTrafficFragment();
					}
					return;
				}
				case PERMISSIONS_STORAGE:
				{
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						// With storage granted, the iSend activity opens.
						hasOpenedNewActivity = true;
						Intent intent = new Intent(this, ISendActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					}
					return;
				}
				case PERMISSIONS_TELEPHONE:
				{
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						// With the phone permission granted, the number stored by areYouSure is
						// dialled; it is cleared whether or not the permission was granted.
						Intent callGoingOut = new Intent(Intent.ACTION_CALL);
						callGoingOut.setData(Uri.parse(mApplication.mNewNumber));
						startActivity(callGoingOut);
						mApplication.mNewNumber = "";
					}
					else
					{
						mApplication.mNewNumber = "";
					}
					return;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

    protected Class getSplashActivity()
	{
		return SplashActivity.class;
	}
    
	public void changeSelectedNavigationItem(int sectionFrontPosition) {
		// Moves the drawer's section selection to the page the pager now shows.
		mNavigationDraw.subsectionFrontChange(sectionFrontPosition);
	}
}
