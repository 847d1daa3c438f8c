/*
 * Runs the app's launch sequence. It skips a duplicate launcher start, resets and re-initialises
 * the downloader, tracking and image-queue layers, then decides how to sign the user in. A stored
 * user id leads to one of four paths: a quiet sign-in from saved preferences when the login stamp
 * is within a week, a server login with the saved email and password, the login activity, or, with
 * no network, straight to the feed download. The auto and server sign-ins save profile data,
 * update the followed-articles and weather-location files and sync push-alert tags before the
 * navigation and section-front download, which opens the main activity and finishes. Per-user
 * state lives in preferences named by News12Application.mSharedPreferencesName, set in
 * continueLaunch before later steps read it, while the user id and login date stay in the base
 * preferences.
 */
package com.sollario.phone.news12.activities;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMFeedManager.PSDMFeedListener;
import com.example.news12volleydownloader.PSDMLogin;
import com.example.news12volleydownloader.PSDMLogin.PSDMLoginListener;
import com.example.news12volleydownloader.PSDMStartupDownloader;
import com.example.news12volleydownloader.PSDMStartupDownloader.PSDMStartupListener;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.customobjects.CO_LocationItem;
import com.example.news12volleydownloader.customobjects.CO_LoginObject;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_ProfileItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.imagedownloader.RequestQueueSingleton;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.videoplayer.LivePlayer;
import com.sentinelbd.news12.R;
import com.urbanairship.UAirship;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.StringTokenizer;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Most methods catch every exception and print the stack trace, so a step that throws does not
 * crash the activity but also does not call the next step of the chain; each step moves on only
 * from its own success callback.
 */
public class SplashActivity extends Activity {

	/**
	 * Prefix of the private file holding the serialized home-region CO_LocationItem; the full file
	 * name is this prefix, "_", the per-user preferences name and ".bodge", so each user gets
	 * their own file.
	 */
	protected static final String KEY_REGIONLOCATION = "region_location";
	/**
	 * Prefix of the file holding the serialized list of saved weather locations, named per user in
	 * the same way.
	 */
	protected static final String KEY_WEATHERLOCATIONS = "weather_locations";
	/**
	 * The application object cast in onCreate; it carries the current region name, followed items,
	 * push tags and readiness state that this activity fills in for the rest of the app.
	 */
	protected News12Application mApplication;
	public static boolean isLoggedIn = true;
	protected boolean usingOffline = false;


	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult; the
	 * four must stay distinct so each result is routed to the right case.
	 */
	protected final int PERMISSIONS_READCONTACTS = 12;
	protected final int PERMISSIONS_LOCATIONS = 34;
	protected final int PERMISSIONS_STORAGE = 56;
	protected final int PERMISSIONS_TELEPHONE = 78;

	/**
	 * Request code for the login activity; onActivityResult only acts on results carrying this
	 * value.
	 */
	protected final int LOGIN_RESULT = 1;
	protected ProgressDialog _spinner = null;
	/**
	 * Attempts left for the startup feed download, shared across retries. Starting at 3, the first
	 * and second failures each schedule a retry and the third shows the navigation error, so at
	 * most three downloads run. It is never reset, so it counts failures for the life of this
	 * activity.
	 */
	protected int mSemiphore = 3;
	/**
	 * Set once the startup download completes; failure callbacks that arrive afterwards are
	 * ignored so they cannot schedule retries or show the error dialog.
	 */
	protected boolean mHasDownloaded = false;

	/**
	 * Set after the user dismisses the rationale dialog, so the rationale appears at most once per
	 * activity instance and later checks request the permission directly.
	 */
	protected boolean mPermissionsAlertDisplayed = false;
	/**
	 * Flags read by displayReasoning; each cleared flag adds that permission to the combined
	 * message. They start true and nothing in this class clears them.
	 */
	protected boolean mPermContacts = true;
	protected boolean mPermLocations = true;
	protected boolean mPermStorage = true;
	protected boolean mPermTelephone = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// When the launcher sends MAIN with the LAUNCHER category to a task that already has
		// activities below this one, finishing here returns the user to the running task instead
		// of starting a second launch sequence over it.
		try{
			boolean isItTaskRoot = isTaskRoot();
			boolean isCategoryLauncher = getIntent().hasCategory(Intent.CATEGORY_LAUNCHER);
			boolean isMainAction = false;
			boolean actionNotNull = getIntent().getAction() != null;
			// getAction is checked for null first because equals is called on its result.
			if(actionNotNull)
				isMainAction = getIntent().getAction().equals(Intent.ACTION_MAIN);
			if (!isItTaskRoot && isCategoryLauncher && actionNotNull && isMainAction) {
				finish();
				return;
			}
		}catch(Exception ex){
			// A failure in the duplicate-launch check is logged and the launch continues as a
			// fresh start.
			ex.printStackTrace();
		}

		setContentView(R.layout.activity_splash);

		// The downloader layer is sent to background and uninitialised before it is initialised
		// again below, so a relaunch in a process that already ran it starts from a fresh
		// configuration.
		PSDMVolleyBoss.applicationBackground();
		PSDMVolleyBoss.uninitalize();

		mApplication = (News12Application)getApplicationContext();
		// Setup only runs on a fresh start. When the activity is recreated with saved state, for
		// example after rotation, none of the launch steps run again, so a chain already in
		// progress is not started twice.
		if(savedInstanceState == null){
			mApplication.mLandingPageActive = false;
			// Copies the two named files for the live player before any later screen can play
			// video.
			LivePlayer.copyfile(this, "voVidDec.dat", "voVidDec.dat");
			LivePlayer.copyfile(this, "cap.xml", "cap.xml");
			// Tracking is configured before bootSequence and startActivity report the launch.
			News12_TrackingHelper.configureAppMeasurement(this, getString(R.string.omniture_trackingrsid), getString(R.string.omniture_trackingserver));
			News12_TrackingHelper.isDevelopmentOrNot(this);
			News12_TrackingHelper.bootSequence(this, getString(R.string.app_name));
			News12_TrackingHelper.startActivity(this);

			// The image request queue is rooted in the app cache directory and must be initialised
			// before any image download is queued.
			final String mCacheFilePath = this.getCacheDir().getAbsolutePath();
			RequestQueueSingleton single = RequestQueueSingleton.getInstance();
			single.initalizeQueue(mCacheFilePath);
			SharedPreferences sharedPrefs = this.getSharedPreferences(getString(R.string.shared_pref_name), this.MODE_PRIVATE);
			// The saved default region is an index into the region_names array, and index 4 is
			// used when nothing is saved, so that array needs at least five entries. The name
			// picked here drives the abbreviation and the region passed to the downloader.
			int regionNo = sharedPrefs.getInt(getString(R.string.pref_default_region), 4); 
			mApplication._region = getResources().getStringArray(R.array.region_names)[regionNo];
			mApplication.setupRegionAbbreviation();
			PSDMVolleyBoss.mDeviceType = "androidPhone";
			// The region is passed lower-cased with spaces removed, so "Some Region" becomes
			// "someregion".
			PSDMVolleyBoss.initalize(this.getApplicationContext(), StaticUtils.getUserAgentString(this), mApplication._region.toLowerCase().replace(" ", ""), false);
			PSDMVolleyBoss.applicationForeground(getApplicationContext());

			// Permissions are not requested on this path; the launch goes straight to the sign-in
			// decision.
			continueLaunch();
		}
	}

	@TargetApi(23)
	protected void permissionsChecker() {
		try{
			if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.READ_CONTACTS) && !mPermissionsAlertDisplayed){
					displayReasoning("Contacts", new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_READCONTACTS);
				}
				else{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_CONTACTS}, PERMISSIONS_READCONTACTS);
				}
			}
			else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.ACCESS_FINE_LOCATION) && !mPermissionsAlertDisplayed){
					displayReasoning("Location", new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_LOCATIONS);
				}
				else{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_LOCATIONS);
				}
			}
			else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) && !mPermissionsAlertDisplayed){
					displayReasoning("Storage", new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_STORAGE);
				}
				else{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_STORAGE);
				}
			}
			else if (ActivityCompat.checkSelfPermission(this, android.Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
				if(ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.CALL_PHONE) && !mPermissionsAlertDisplayed){
					displayReasoning("Telephone", new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSIONS_TELEPHONE);
				}
				else{
					ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CALL_PHONE}, PERMISSIONS_TELEPHONE);
				}
			}else{
				continueLaunch();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Shows a one-button dialog explaining why a permission is needed. Pressing Ok marks the
	 * rationale as shown and then requests the given permissions under the given request code,
	 * whose result arrives in onRequestPermissionsResult.
	 */
	private void displayReasoning(String type, final String[] requestType, final int permission) {
		try{
			// With one cleared flag or none, the message is permissions_reasoning with
			// {PERMISSION} replaced by the type, such as "Location". With two or more it becomes
			// permissions_reasoning2 followed by one line per missing permission.
			int cnt = 0;
			if(!mPermContacts){
				cnt++;
			}
			if(!mPermLocations){
				cnt++;
			}
			if(!mPermStorage){
				cnt++;
			}
			if(!mPermTelephone){
				cnt++;
			}
			String message = getString(R.string.permissions_reasoning).replace("{PERMISSION}", type);

			if(cnt > 1){
				message = getString(R.string.permissions_reasoning2);
				if(!mPermContacts){
					message += "Contacts\n";
				}
				if(!mPermLocations){
					message += "Location\n";
				}
				if(!mPermStorage){
					message += "Storage\n";
				}
				if(!mPermTelephone){
					message += "Telephone";
				}

			}

			// The activity is captured as a final local so the click listener can pass it to
			// requestPermissions.
			final Activity activity = this;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Permission Request Required!");
			builder.setMessage(message);
			builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					mPermissionsAlertDisplayed = true;
					if(activity instanceof Activity){
						ActivityCompat.requestPermissions((Activity)activity, requestType, permission);
					}
				}
			});
			AlertDialog dialog = builder.create();
			builder.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Chooses how to sign in. Without a stored user id in the base preferences it opens the login
	 * activity for a result. Otherwise it names the per-user preferences after that id, migrates
	 * older data into them and fills in missing defaults. It then chooses between auto login,
	 * server login, the login activity and the offline path.
	 */
	private void continueLaunch() {
		try{
			SharedPreferences sharedPrefs = this.getSharedPreferences(getString(R.string.shared_pref_name), this.MODE_PRIVATE);
			Log.e("splash_login", "uID: " + sharedPrefs.getString(getString(R.string.pref_prev_userid), null));
			if(!sharedPrefs.contains(getString(R.string.pref_prev_userid))){ 
				Intent logIn = new Intent(getApplicationContext(), getLoginClass());
				startActivityForResult(logIn, LOGIN_RESULT);
			}
			else{
				// Per-user preferences are named with the base name, a colon and the user id. This
				// static must be set before saveDataChecker and every later step, since they all
				// read or write through it.
				News12Application.mSharedPreferencesName = getString(R.string.shared_pref_name) + ":" + sharedPrefs.getString(getString(R.string.pref_prev_userid), "");
				// Migration runs before the per-user preferences are read below, so values moved
				// from older stores are seen by the defaults and the login-date check. It also
				// stamps a login date when none exists.
				saveDataChecker();
				sharedPrefs = this.getSharedPreferences(News12Application.mSharedPreferencesName, this.MODE_PRIVATE);
				// The article font size defaults to "12" when none is saved.
				if(sharedPrefs.getString(getString(R.string.article_font_size), null) == null){ 
					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putString(getString(R.string.article_font_size), "12");
					editor.commit();
				}
				String previousEmail = sharedPrefs.getString(getString(R.string.pref_prev_email), null); 
				String previousPass = sharedPrefs.getString(getString(R.string.pref_prev_pass), null); 
				// The traffic police key acts as a marker. When it is absent, every traffic
				// setting is switched on under a key built from its name, so "Some Setting"
				// becomes "traffic_some_setting", and the hi-res colours flag under the traffic
				// prefix is also set.
				if(!sharedPrefs.contains(getString(R.string.pref_key_traffic_police))){ 
					String[] trafficSettings = getResources().getStringArray(R.array.traffic_settings);
					SharedPreferences.Editor editPrefs = sharedPrefs.edit();
					for (String s : trafficSettings) 
					{
						String str = s.replace(' ', '_');
						str = str.toLowerCase(Locale.ENGLISH);
						editPrefs.putBoolean("traffic_" + str, true);
					}
					editPrefs.putBoolean(getString(R.string.pref_traffic_prefix) + "hi_res_colours", true); 
					editPrefs.commit(); 
				}
				// Without a network connection the final else goes straight to the feed download,
				// relying on data already stored.
				if(PS_HttpUtils.isNetworkAvailable(this)) { 
					// The login date is read from the base preferences, not the per-user ones.
					SharedPreferences sPref = this.getSharedPreferences(getString(R.string.shared_pref_name), this.MODE_PRIVATE);
					Log.e("splash_login", "loginD: " + sPref.getLong(getString(R.string.pref_user_login_date), -1), null);
					if(sPref.contains(getString(R.string.pref_user_login_date))){
						long userLoginTime = sPref.getLong(getString(R.string.pref_user_login_date), -1);
						// -1 is the default for a missing value, so it is treated like no stored
						// date and falls through to the login activity.
						if(userLoginTime != -1){
							// The window is 7*24*60*60*1000 = 604,800,000 ms, which fits in an
							// int. A date stored exactly 604,800,000 ms ago still passes because
							// the comparison is inclusive, while one a millisecond older goes to
							// the server.
							long currentTime = System.currentTimeMillis();
							// a stored login younger than one week is reused without contacting the server
							if((currentTime - userLoginTime) <= 7*24*60*60*1000){
								checkAutoLogin();
								return; 
							}

							// An older login signs in again against the server with the email and
							// password saved in the per-user preferences. Success continues
							// through successfulLogin, a rejected login shows the response and
							// finishes, and a connection failure shows the error with a button
							// that finishes the activity.
							PSDMLogin login = new PSDMLogin();
							login.requestLogin(this, previousEmail, previousPass, new PSDMLoginListener() {
								@Override
								public void onLoginSuccess(String response, CO_LoginObject loginObject) {
									successfulLogin(response, loginObject);
								}

								@Override
								public void onLoginFailure(String response) {
									failedDownloadNotification(response);
								}

								@Override
								public void onConnectionFailure(
										DownloaderException ex) {
									volleyErrorHandler(ex, new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											finish();
										}
									});
								}

								@Override
								public void onCanceled() {
								}
							});
							// Returning here keeps the code below from also opening the login
							// activity while the server request is in flight.
							return;
						}
					} 
					// Reached when no usable login date exists.
					Intent logIn = new Intent(getApplicationContext(), getLoginClass());
					startActivityForResult(logIn, LOGIN_RESULT);
				}else{
					// Offline, a stored user id is enough to start the feed download with the
					// region chosen in onCreate; otherwise an offline message is shown and its OK
					// closes the activity.
					SharedPreferences sPrefs = this.getSharedPreferences(getString(R.string.shared_pref_name), this.MODE_PRIVATE);
					if(sPrefs.contains(getString(R.string.pref_prev_userid))){
						startDownloadingFeed();
					}else{
						failedDownloadNotification(getString(R.string.offline_startup));
					}
				}
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Signs in without the network by rebuilding the login object and profile from the per-user
	 * preferences. It then continues through onProfileDownloaded with saveTime true, so the login
	 * date is refreshed once alerts are handled.
	 */
	private void checkAutoLogin() {
		try{
			SharedPreferences sharedPrefs = this.getSharedPreferences(News12Application.mSharedPreferencesName, this.MODE_PRIVATE);
			String zipCode = "";
			CO_LoginObject loginObject = new CO_LoginObject();
			loginObject._accessLevel = sharedPrefs.getString(getString(R.string.pref_prev_accesslvl), null);
			loginObject._news12Home = sharedPrefs.getString(getString(R.string.pref_prev_news12home), null);
			loginObject._news12Weather = sharedPrefs.getString(getString(R.string.pref_prev_news12weather), null);
			loginObject._password = sharedPrefs.getString(getString(R.string.pref_prev_pass), null);
			loginObject._userID = sharedPrefs.getString(getString(R.string.pref_prev_userid), null);
			loginObject._username = sharedPrefs.getString(getString(R.string.pref_prev_username), null);
			loginObject._zipCode = sharedPrefs.getString(getString(R.string.pref_prev_zipcode), null);
			CO_ProfileItem result = new CO_ProfileItem();
			result._firstname = sharedPrefs.getString(getString(R.string.pref_prev_firstname), null);
			result._lastname = sharedPrefs.getString(getString(R.string.pref_prev_surname), null);
			result._username = sharedPrefs.getString(getString(R.string.pref_prev_username), null);
			result._zipcode = sharedPrefs.getString(getString(R.string.pref_prev_zipcode), null);
			SharedPreferences.Editor editor = sharedPrefs.edit();

			// A home value counts as set unless it is null, "0", empty, "none" or "null". When
			// set, the region is reloaded from the per-user default region, using index 4 when
			// absent, and that region's zip code becomes the location-lookup zip.
			if(loginObject._news12Home != null && !loginObject._news12Home.equals("0") && !loginObject._news12Home.equals("") && !loginObject._news12Home.equals("none") && !loginObject._news12Home.equals("null")) { 
				int regionCtn = sharedPrefs.getInt(getString(R.string.pref_default_region), 4);
				mApplication._region = getResources().getStringArray(R.array.region_names)[regionCtn];
				mApplication.setupRegionAbbreviation();
				zipCode = mApplication.setupRegionZipCode(); 
			}

			// Only missing traffic keys are defaulted to true, so choices already saved are kept.
			String[] traffic = getResources().getStringArray(R.array.traffic_settings);
			for(String tr : traffic){
				String prefix = "traffic_" + tr.replace(' ', '_').toLowerCase(Locale.ENGLISH);
				if(!sharedPrefs.contains(prefix)){ 
					editor.putBoolean(prefix, true);
				}
			}
			// video auto play defaults to on
			if(!sharedPrefs.contains(getResources().getString(R.string.pref_key_auto_play))){
				editor.putBoolean(getResources().getString(R.string.pref_key_auto_play), true);
			}

			editor.commit(); 

			// For the "Optimum" access level or "compaccount" in any case, the account's own zip
			// code replaces the region zip.
			if(loginObject._accessLevel.equals("Optimum") || loginObject._accessLevel.equalsIgnoreCase("compaccount")){ 
				zipCode = loginObject._zipCode;
			}

			// Each tracking field is sent only when its value is not empty.
			if(!loginObject._optLoginName.equals("")){
				News12_TrackingHelper.setOptimumID(loginObject._optLoginName);
			}
			if(!loginObject._userID.equals("")){
				News12_TrackingHelper.setUserID(loginObject._userID);
			}
			if(!loginObject._zipCode.equals("")){
				News12_TrackingHelper.setZipCode(loginObject._zipCode);
			}
			if(!loginObject._accessLevel.equals("")){
				News12_TrackingHelper.setUserAccessLvl(loginObject._accessLevel.toLowerCase(Locale.ENGLISH));
			}
			// The region is always sent, lower-cased.
			News12_TrackingHelper.setRegion(mApplication._region.toLowerCase(Locale.ENGLISH));

			onProfileDownloaded(result, zipCode, loginObject, true);
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Moves settings from two older layouts into the per-user preferences and makes sure a login
	 * date exists. First, if the preferences named after the bare user id hold an email, every
	 * known key is copied into the per-user file and removed from that store. Second, if the
	 * per-user file still has no email, the same keys are copied from the base preferences.
	 */
	private void saveDataChecker() {
		try{
			SharedPreferences sharedPrefs = this.getSharedPreferences(getString(R.string.shared_pref_name), this.MODE_PRIVATE);
			SharedPreferences sharedPrefsA = this.getSharedPreferences(News12Application.mSharedPreferencesName, this.MODE_PRIVATE);
			// The older per-user store is the preferences file named only by the user id, which is
			// read from the base preferences.
			SharedPreferences sharedPrefBB = this.getSharedPreferences(sharedPrefs.getString(getString(R.string.pref_prev_userid), ""), this.MODE_PRIVATE);
			if(sharedPrefBB.getString(getString(R.string.pref_prev_email), null) != null){ 
				// move the values from the preferences named after the user id into the per-user preferences
				String previousEmail = sharedPrefBB.getString(getString(R.string.pref_prev_email), null); 
				String previousPass = sharedPrefBB.getString(getString(R.string.pref_prev_pass), null); 
				String prevUsername = sharedPrefBB.getString(getString(R.string.pref_prev_username), null); 
				String prevZipCode = sharedPrefBB.getString(getString(R.string.pref_prev_zipcode), null); 
				String prevAccessLvl = sharedPrefBB.getString(getString(R.string.pref_prev_accesslvl), null);
				String prevUserId = sharedPrefBB.getString(getString(R.string.pref_prev_userid), null); 
				String prevNews12Home = sharedPrefBB.getString(getString(R.string.pref_prev_news12home), null);
				String prevWeather = sharedPrefBB.getString(getString(R.string.pref_prev_news12weather), null);
				String prevFontSize = sharedPrefBB.getString(getString(R.string.article_font_size), null); 
				String prevFirstName = sharedPrefBB.getString(getString(R.string.pref_prev_firstname), null); 
				String prevSurName = sharedPrefBB.getString(getString(R.string.pref_prev_surname), null); 
				ArrayList<Boolean> prevAlertRecords = new ArrayList<Boolean>();
				String[] regList = getResources().getStringArray(R.array.region_names);
				for (String reg : regList) {
					String name = reg.replace(" ", "_").toUpperCase(Locale.ENGLISH);
					// Alert flags are keyed by the alert prefix plus the region name upper-cased
					// with spaces turned into underscores, so "Some Region" becomes the prefix
					// plus "SOME_REGION". They are read into a list in region order so the write
					// loop below can pair them by index.
					prevAlertRecords.add(sharedPrefBB.getBoolean(getString(R.string.pref_alert_prefix) + name, false));
				}
				boolean prevTraffLoc = sharedPrefBB.getBoolean(getString(R.string.pref_prev_traffic_location), true);  
				boolean prevTraff = sharedPrefBB.getBoolean(getString(R.string.pref_traffic_prefix) + "hi_res_colours", true); 
				boolean prevClosedCaptions = sharedPrefBB.getBoolean(getString(R.string.pref_key_captions), false);
				boolean prevAudioPressed = sharedPrefBB.getBoolean(getString(R.string.pref_key_audio_pressed), false);
				boolean prevVideoAutoPlay = sharedPrefBB.getBoolean(getString(R.string.pref_key_auto_play), true);
				int prevLoginRegion = sharedPrefBB.getInt(getString(R.string.pref_login_region), -1);
				int prevDefaultRegion = sharedPrefBB.getInt(getString(R.string.pref_default_region), -1);

				ArrayList<Boolean> trafficstuff = new ArrayList<Boolean>();
				// Traffic values are carried over only if the old store has the marker key. The
				// list then has one entry per traffic setting in array order, and an empty list
				// skips the write loop.
				if(sharedPrefBB.contains(getString(R.string.pref_key_traffic_police))){
					String[] trafficSettings = getResources().getStringArray(R.array.traffic_settings);
					for (String s : trafficSettings) 
					{
						String str = s.replace(' ', '_');
						str = str.toLowerCase(Locale.ENGLISH);
						trafficstuff.add(sharedPrefBB.getBoolean("traffic_" + str, true));
					}
				}

				// All values are read before either editor is committed, and the new file is
				// committed before the old one is cleared.
				SharedPreferences.Editor editor = sharedPrefsA.edit();
				SharedPreferences.Editor ed = sharedPrefBB.edit();
				editor.putString(getString(R.string.pref_prev_email), previousEmail); 
				ed.remove(getString(R.string.pref_prev_email));
				editor.putString(getString(R.string.pref_prev_pass), previousPass); 
				ed.remove(getString(R.string.pref_prev_pass));
				editor.putString(getString(R.string.pref_prev_surname), prevSurName); 
				ed.remove(getString(R.string.pref_prev_surname));
				editor.putString(getString(R.string.pref_prev_firstname), prevFirstName);
				ed.remove(getString(R.string.pref_prev_firstname));
				editor.putString(getString(R.string.pref_prev_username), prevUsername);
				ed.remove(getString(R.string.pref_prev_username));
				editor.putString(getString(R.string.pref_prev_zipcode), prevZipCode);
				ed.remove(getString(R.string.pref_prev_zipcode));
				editor.putString(getString(R.string.pref_prev_accesslvl), prevAccessLvl);
				ed.remove(getString(R.string.pref_prev_accesslvl));
				editor.putString(getString(R.string.pref_prev_userid), prevUserId);
				ed.remove(getString(R.string.pref_prev_userid));
				editor.putString(getString(R.string.pref_prev_news12home), prevNews12Home);
				ed.remove(getString(R.string.pref_prev_news12home));
				editor.putString(getString(R.string.pref_prev_news12weather), prevWeather);
				ed.remove(getString(R.string.pref_prev_news12weather));
				editor.putString(getString(R.string.article_font_size), prevFontSize);
				ed.remove(getString(R.string.article_font_size));
				editor.putBoolean(getString(R.string.pref_prev_traffic_location), prevTraffLoc);
				ed.remove(getString(R.string.pref_prev_traffic_location));
				editor.putBoolean(getString(R.string.pref_traffic_prefix) + "hi_res_colours", prevTraff);
				ed.remove(getString(R.string.pref_traffic_prefix));
				editor.putBoolean(getString(R.string.pref_key_captions), prevClosedCaptions);
				ed.remove(getString(R.string.pref_key_captions));
				editor.putBoolean(getString(R.string.pref_key_audio_pressed), prevAudioPressed);
				ed.remove(getString(R.string.pref_key_audio_pressed));
				editor.putBoolean(getString(R.string.pref_key_auto_play), prevVideoAutoPlay);
				ed.remove(getString(R.string.pref_key_auto_play));
				int alertIndex = 0;
				for (String reg : regList) {
					String name = reg.replace(" ", "_").toUpperCase(Locale.ENGLISH);
					editor.putBoolean(getString(R.string.pref_alert_prefix) + name, prevAlertRecords.get(alertIndex));
					ed.remove(getString(R.string.pref_alert_prefix) + name);
					alertIndex++;
				}
				if(trafficstuff.size() > 0){
					String[] trafficSettings = getResources().getStringArray(R.array.traffic_settings);
					int index = 0;
					for (String tr : trafficSettings) 
					{
						String str = tr.replace(' ', '_');
						str = str.toLowerCase(Locale.ENGLISH);
						editor.putBoolean("traffic_" + str, trafficstuff.get(index));
						ed.remove("traffic_" + str);
						index++;
					}
				}
				editor.putInt(getString(R.string.pref_login_region), prevLoginRegion);
				ed.remove(getString(R.string.pref_login_region));
				// A missing default region (-1) is not copied, so the existing per-user value or
				// the later default of 4 applies. The login region is copied even when it is -1.
				if(prevDefaultRegion != -1){
					editor.putInt(getString(R.string.pref_default_region), prevDefaultRegion);
				}
				ed.remove(getString(R.string.pref_default_region));
				editor.commit();
				ed.commit();
			}
			// When the per-user file still has no email after the first step, the settings are
			// taken from the base preferences.
			String previousEmail = sharedPrefsA.getString(getString(R.string.pref_prev_email), null); 
			if(previousEmail == null) {
				previousEmail = sharedPrefs.getString(getString(R.string.pref_prev_email), null); 
				String previousPass = sharedPrefs.getString(getString(R.string.pref_prev_pass), null); 
				String prevUsername = sharedPrefs.getString(getString(R.string.pref_prev_username), null); 
				String prevZipCode = sharedPrefs.getString(getString(R.string.pref_prev_zipcode), null); 
				String prevAccessLvl = sharedPrefs.getString(getString(R.string.pref_prev_accesslvl), null);
				String prevUserId = sharedPrefs.getString(getString(R.string.pref_prev_userid), null); 
				String prevNews12Home = sharedPrefs.getString(getString(R.string.pref_prev_news12home), null);
				String prevWeather = sharedPrefs.getString(getString(R.string.pref_prev_news12weather), null);
				String prevFontSize = sharedPrefs.getString(getString(R.string.article_font_size), null); 
				ArrayList<Boolean> prevAlertRecords = new ArrayList<Boolean>();
				String[] regList = getResources().getStringArray(R.array.region_names);
				for (String reg : regList) {
					String name = reg.replace(" ", "_").toUpperCase(Locale.ENGLISH);
					prevAlertRecords.add(sharedPrefs.getBoolean(getString(R.string.pref_alert_prefix) + name, false));
				}
				boolean prevTraffLoc = sharedPrefs.getBoolean(getString(R.string.pref_prev_traffic_location), true); 
				boolean prevTraff = sharedPrefs.getBoolean(getString(R.string.pref_traffic_prefix) + "hi_res_colours", true); 
				boolean prevClosedCaptions = sharedPrefs.getBoolean(getString(R.string.pref_key_captions), false);
				boolean prevAudioPressed = sharedPrefs.getBoolean(getString(R.string.pref_key_audio_pressed), false);
				boolean prevVideoAutoPlay = sharedPrefs.getBoolean(getString(R.string.pref_key_auto_play), true);
				int prevLoginRegion = sharedPrefs.getInt(getString(R.string.pref_login_region), -1);
				int prevDefaultRegion = sharedPrefs.getInt(getString(R.string.pref_default_region), -1);

				ArrayList<Boolean> trafficstuff = new ArrayList<Boolean>();
				if(sharedPrefs.contains(getString(R.string.pref_key_traffic_police))){
					String[] trafficSettings = getResources().getStringArray(R.array.traffic_settings);
					for (String s : trafficSettings) 
					{
						String str = s.replace(' ', '_');
						str = str.toLowerCase(Locale.ENGLISH);
						trafficstuff.add(sharedPrefs.getBoolean("traffic_" + str, true));
					}
				}

				SharedPreferences.Editor editor = sharedPrefsA.edit();
				SharedPreferences.Editor ed = sharedPrefs.edit();
				// Email, password and user id are copied but not removed from the base
				// preferences; continueLaunch reads the user id there to find the per-user file.
				editor.putString(getString(R.string.pref_prev_email), previousEmail); 
				editor.putString(getString(R.string.pref_prev_pass), previousPass); 
				editor.putString(getString(R.string.pref_prev_username), prevUsername);
				ed.remove(getString(R.string.pref_prev_username));
				editor.putString(getString(R.string.pref_prev_zipcode), prevZipCode);
				ed.remove(getString(R.string.pref_prev_zipcode));
				editor.putString(getString(R.string.pref_prev_accesslvl), prevAccessLvl);
				ed.remove(getString(R.string.pref_prev_accesslvl));
				editor.putString(getString(R.string.pref_prev_userid), prevUserId);
				editor.putString(getString(R.string.pref_prev_news12home), prevNews12Home);
				ed.remove(getString(R.string.pref_prev_news12home));
				editor.putString(getString(R.string.pref_prev_news12weather), prevWeather);
				ed.remove(getString(R.string.pref_prev_news12weather));
				editor.putString(getString(R.string.article_font_size), prevFontSize);
				ed.remove(getString(R.string.article_font_size));
				editor.putBoolean(getString(R.string.pref_prev_traffic_location), prevTraffLoc);
				ed.remove(getString(R.string.pref_prev_traffic_location));
				editor.putBoolean(getString(R.string.pref_traffic_prefix) + "hi_res_colours", prevTraff);
				ed.remove(getString(R.string.pref_traffic_prefix));
				editor.putBoolean(getString(R.string.pref_key_captions), prevClosedCaptions);
				ed.remove(getString(R.string.pref_key_captions));
				editor.putBoolean(getString(R.string.pref_key_audio_pressed), prevAudioPressed);
				ed.remove(getString(R.string.pref_key_audio_pressed));
				editor.putBoolean(getString(R.string.pref_key_auto_play), prevVideoAutoPlay);
				ed.remove(getString(R.string.pref_key_auto_play));
				int index = 0;
				for (String reg : regList) {
					String name = reg.replace(" ", "_").toUpperCase(Locale.ENGLISH);
					editor.putBoolean(getString(R.string.pref_alert_prefix) + name, prevAlertRecords.get(index));
					ed.remove(getString(R.string.pref_alert_prefix) + name);
					index++;
				}

				if(trafficstuff.size() > 0){
					String[] trafficSettings = getResources().getStringArray(R.array.traffic_settings);
					index = 0;
					for (String s : trafficSettings) 
					{
						String str = s.replace(' ', '_');
						str = str.toLowerCase(Locale.ENGLISH);
						editor.putBoolean("traffic_" + str, trafficstuff.get(index));
						ed.remove("traffic_" + str);
						index++;
					}
				}
				editor.putInt(getString(R.string.pref_login_region), prevLoginRegion);
				ed.remove(getString(R.string.pref_login_region));
				if(prevDefaultRegion != -1){
					editor.putInt(getString(R.string.pref_default_region), prevDefaultRegion);
				}
				ed.remove(getString(R.string.pref_default_region));
				editor.commit();
				ed.commit();
			}

			// A missing login date is set to now. A user whose data was just migrated then passes
			// the one-week check in continueLaunch and is signed in from stored values.
			if(!sharedPrefs.contains(getString(R.string.pref_user_login_date))){
				SharedPreferences.Editor ed = sharedPrefs.edit();
				long currentTime = System.currentTimeMillis();
				ed.putLong(getString(R.string.pref_user_login_date), currentTime);
				ed.commit();
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	private void checkTSL() {
		SSLContext context = null;
		try {
			context = SSLContext.getInstance("Default");
		} catch (NoSuchAlgorithmException e1) {
			e1.printStackTrace();
		}

		SSLSocketFactory mSslSocketFactory = context.getSocketFactory();
		SSLSocket sock = null;
		try {
			sock = (SSLSocket)mSslSocketFactory.createSocket();

		} catch (IOException e) {
			e.printStackTrace();
		}
		String[] prots = sock.getEnabledProtocols();              
		for (int i = 0; i < prots.length; i++)
		{
			Log.d("TEMP", "$$$$$$$$$$$$$$$$$$$$$$$ ::: "+prots[i]);
		}

		SSLParameters sslp = sock.getSSLParameters();
		String[] newprots = sslp.getProtocols();
		for (int i = 0; i < newprots.length; i++)
		{
			Log.d("TEMP", "$$$$$$$$$$$$$$$$$$$$$$$ ::: "+newprots[i]);
		}
	}

	/**
	 * Overridable hook: subclasses can return a different activity for the login screen.
	 */
	protected Class getLoginClass() {
		return LoginActivity.class;
	}

	/**
	 * Handles a server login. It saves the returned account fields to the per-user preferences,
	 * derives the region and lookup zip, sends tracking values and then requests the profile feed.
	 * The profile result goes to onProfileDownloaded with saveTime false, so this path does not
	 * refresh the stored login date.
	 */
	private void successfulLogin(final String response, final CO_LoginObject loginObject) {
		String zipCode = "";
		try {
			SharedPreferences sp = this.getSharedPreferences(News12Application.mSharedPreferencesName, this.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();

			editor.putString(getString(R.string.pref_prev_username), loginObject._username);

			editor.putString(getString(R.string.pref_prev_zipcode), loginObject._zipCode);

			editor.putString(getString(R.string.pref_prev_accesslvl), loginObject._accessLevel);

			editor.putString(getString(R.string.pref_prev_userid), loginObject._userID);

			if(loginObject._news12Home != null && !loginObject._news12Home.equals("0") && !loginObject._news12Home.equals("") && !loginObject._news12Home.equals("none") && !loginObject._news12Home.equals("null")){
				editor.putString(getString(R.string.pref_prev_news12home), loginObject._news12Home);
				// The home value must parse as an integer, and this commit also saves every put
				// queued so far. setPersonalRegion maps the home value to an index into
				// region_names, which is stored as the default region and read straight back to
				// set the current region. If parsing throws, the catch below skips the rest of
				// this block, but the profile request still runs with the zip found so far.
				editor.putInt(getString(R.string.pref_login_region), Integer.parseInt(loginObject._news12Home)).commit();
				int regionCtn = mApplication.setPersonalRegion(loginObject._news12Home);
				editor.putInt(getString(R.string.pref_default_region), regionCtn).commit();

				mApplication._region = getResources().getStringArray(R.array.region_names)[sp.getInt(getString(R.string.pref_default_region), 4)];
				mApplication.setupRegionAbbreviation();
				zipCode = mApplication.setupRegionZipCode(); 
			}
			editor.putString(getString(R.string.pref_prev_news12weather), loginObject._news12Weather);


			String[] traffic = getResources().getStringArray(R.array.traffic_settings);
			for(String tr : traffic){
				String prefix = "traffic_" + tr.replace(' ', '_').toLowerCase(Locale.ENGLISH);
				if(!sp.contains(prefix)){
					editor.putBoolean(prefix, true);
				}
			}
			// video auto play defaults to on
			if(!sp.contains(getResources().getString(R.string.pref_key_auto_play))){
				editor.putBoolean(getResources().getString(R.string.pref_key_auto_play), true);
			}

			editor.commit();

			if(loginObject._accessLevel.equals("Optimum") || loginObject._accessLevel.equalsIgnoreCase("compaccount")){
				zipCode = loginObject._zipCode;
			}

			if(!loginObject._optLoginName.equals("")){
				News12_TrackingHelper.setOptimumID(loginObject._optLoginName);
			}
			if(!loginObject._userID.equals("")){
				News12_TrackingHelper.setUserID(loginObject._userID);
			}
			if(!loginObject._zipCode.equals("")){
				News12_TrackingHelper.setZipCode(loginObject._zipCode);
			}
			if(!loginObject._accessLevel.equals("")){
				News12_TrackingHelper.setUserAccessLvl(loginObject._accessLevel.toLowerCase(Locale.ENGLISH));
			}
			News12_TrackingHelper.setRegion(mApplication._region.toLowerCase(Locale.ENGLISH));
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Copied to a final local so the callback can use it; it holds the region zip, the account
		// zip or an empty string.
		final String zippy = zipCode;


		try{
			PSDMFeedManager.getProfileFeed(loginObject._username, new PSDMFeedListener() {

				@Override
				public void onSuccess(Object result) {
					try{
						onProfileDownloaded(result, zippy, loginObject, false);
					}catch(Exception ex){
						ex.printStackTrace();
					}
				}

				@Override
				public void onFailure(DownloaderException exception) {
					// A failed profile download shows the error with no button action, and the
					// chain does not go on to the feed.
					volleyErrorHandler(exception, null);
				}

				@Override
				public void onCancelled() {
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}

	}

	/**
	 * Continues both sign-in paths. It stores the profile, loads or creates the followed-articles
	 * file, starts the location lookup and then syncs push-alert tags. Only the alert chain leads
	 * on to checkAlerts and the feed download; the location lookup runs alongside, and its result
	 * is only written to files.
	 */
	private void onProfileDownloaded(Object result, final String zipCode, final CO_LoginObject loginObject, final boolean saveTime) {
		try{
			// result must be a CO_ProfileItem; any other type throws ClassCastException, which is
			// caught below, so nothing in this block is saved but the later steps still run.
			CO_ProfileItem _profileItem = (CO_ProfileItem)result;
			SharedPreferences sPrefs = getSharedPreferences(News12Application.mSharedPreferencesName, MODE_PRIVATE);
			SharedPreferences.Editor editPrefs = sPrefs.edit();
			editPrefs.putString(getString(R.string.pref_prev_username), loginObject._username);
			editPrefs.putString(getString(R.string.pref_prev_userid), loginObject._userID);
			editPrefs.putString(getString(R.string.pref_prev_surname), _profileItem._lastname);
			editPrefs.putString(getString(R.string.pref_prev_firstname), _profileItem._firstname);
			// The username is put twice; the profile's value, put second, is the one committed.
			editPrefs.putString(getString(R.string.pref_prev_username), _profileItem._username);
			editPrefs.putString(getString(R.string.pref_prev_zipcode), _profileItem._zipcode);
			editPrefs.commit();
		}catch(Exception e){
			e.printStackTrace();
		}

		try{
			// Followed articles are stored per user as a serialized list. An existing file is
			// loaded into the application; otherwise an empty list is set and written so the file
			// exists next time.
			File followFiles = getFileStreamPath(StaticUtils.FOLLOWEDARTICLES + "_" + News12Application.mSharedPreferencesName + ".bodge");
			if(followFiles.exists()){
				FileInputStream fis = openFileInput(StaticUtils.FOLLOWEDARTICLES + "_" + News12Application.mSharedPreferencesName + ".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					mApplication.mFollowedItems = (ArrayList)is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}
			else{
				mApplication.mFollowedItems = new ArrayList<>();
				FileOutputStream fos = openFileOutput(StaticUtils.FOLLOWEDARTICLES + "_" + News12Application.mSharedPreferencesName + ".bodge", MODE_PRIVATE);
				try {
					ObjectOutputStream os = new ObjectOutputStream(fos);
					os.writeObject(mApplication.mFollowedItems);
					os.close();
				} finally {
					fos.close();
				}
			}		
		}catch(Exception e){
			e.printStackTrace();
		}

		try {
			// A null zip or the literal "null" falls back to the current region's zip, while an
			// empty string is passed unchanged.
			PSDMFeedManager.getLocationFromZipCode((zipCode == null || zipCode.equalsIgnoreCase("null") ? mApplication.setupRegionZipCode() : zipCode), new PSDMFeedListener() {

				@Override
				public void onSuccess(Object result) {
					onLocationDownloaded(result);

				}

				@Override
				public void onFailure(DownloaderException exception) {
					volleyErrorHandler(exception, null);
				}

				@Override
				public void onCancelled() {
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			SharedPreferences sPrefs = getSharedPreferences(getString(R.string.shared_pref_name), MODE_PRIVATE);
			String userId = sPrefs.getString(getString(R.string.pref_prev_userid), "");

			SharedPreferences sp = this.getSharedPreferences(News12Application.mSharedPreferencesName, this.MODE_PRIVATE);
			// When the per-user preferences have an alert flag for LONG_ISLAND, the server's list
			// of the user's alert regions is fetched first and turned into push tags; otherwise
			// the tag list is fetched directly.
			if(sp.contains(getString(R.string.pref_alert_prefix) + "LONG_ISLAND")){
				// {USERID} in the URL template is replaced by the user id from the base
				// preferences.
				String url = getString(R.string.alertscheckurl).replace("{USERID}", userId);
				Log.e("splash_alerts", url);
				PSDMFeedManager.getUserPushAlerts(url, new PSDMFeedListener() {

					@Override
					public void onSuccess(Object result) {
						SharedPreferences sp = SplashActivity.this.getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						String savedBreakingNewsUA = "";
						// The response is a bracketed, comma-separated list: "[X, Y]" loses its
						// brackets and spaces and splits into "X" and "Y".
						String regions = (String)result;
						regions = regions.replace("[", "").replace("]", "");
						String[] regionSved = regions.replace(" ", "").split(",");
						String[] abbreviations = SplashActivity.this.getResources().getStringArray(R.array.region_abbrev);
						String[] regList = SplashActivity.this.getResources().getStringArray(R.array.region_names);
						int listL1 = regionSved.length;
						int listL2 = abbreviations.length;
						// The last abbreviation is overwritten with "WS" before matching.
						abbreviations[listL2-1] = "WS";
						// All regional alert flags are removed first, walking region_names by the
						// indexes of region_abbrev. The two arrays must line up index by index,
						// and region_names must be at least as long.
						for (int i = 0; i < listL2; i ++) {
							String name = regList[i].replace(" ", "_").toUpperCase(Locale.ENGLISH);
							editor.remove(getString(R.string.pref_alert_prefix) + name);
						}
						// Each returned abbreviation that matches the one at index j adds a tag of
						// "breakingnews_" plus that region's name lower-cased with spaces removed,
						// so "Some Region" gives "breakingnews_someregion". The tags are joined
						// with commas.
						for(int i = 0; i < listL1; i++){
							String currentReg = regionSved[i];
							for(int j = 0; j < listL2; j++){
								if(currentReg.equals(abbreviations[j])){
									String name = regList[j].replace(" ", "").toLowerCase(Locale.ENGLISH);
									if(savedBreakingNewsUA.equals("")){
										savedBreakingNewsUA = "breakingnews_" + name;
									}
									else{
										savedBreakingNewsUA += ",breakingnews_" + name;
									}
								}
							}
						}
						// The joined tags are saved for checkAlerts, which reads them back from
						// these preferences; the alert flags removed above are not written back
						// here.
						editor.putString("urbanairshipalerts", savedBreakingNewsUA);
						editor.putString("pushActivated", "1");
						editor.commit();

						String url = SplashActivity.this.getResources().getString(R.string.urbanairshipurl);
						// The tag list is fetched only after the alert regions are saved, so
						// checkAlerts sees the updated string; a failure here shows the error with
						// a button that closes the activity.
						PSDMFeedManager.getUrbanAirshipAlerts(url, new PSDMFeedListener() {

							@Override
							public void onSuccess(Object result) {
								checkAlerts(result, saveTime);
							}

							@Override
							public void onFailure(
									DownloaderException exception) {
								volleyErrorHandler(exception, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										finish();
									}
								});
							}

							@Override
							public void onCancelled() {
							}
						});
					}

					@Override
					public void onFailure(DownloaderException exception) {
						volleyErrorHandler(exception, null);
					}

					@Override
					public void onCancelled() {
					}
				});
			}
			else{
				String url = getString(R.string.urbanairshipurl);
				PSDMFeedManager.getUrbanAirshipAlerts(url, new PSDMFeedListener() {

					@Override
					public void onSuccess(Object result) {
						checkAlerts(result, saveTime);
					}

					@Override
					public void onFailure(
							DownloaderException exception) {
						volleyErrorHandler(exception, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								finish();
							}
						});
					}

					@Override
					public void onCancelled() {
					}
				});
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	/**
	 * Merges the looked-up location into the user's saved weather locations and rewrites the
	 * stored home location. It reads and writes only the per-user files and starts nothing
	 * afterwards.
	 */
	private void onLocationDownloaded(Object result) {
		try{
			ArrayList<CO_LocationItem> savedLocations = new ArrayList<CO_LocationItem>();
			ArrayList<CO_LocationItem>locs = (ArrayList<CO_LocationItem>)result;
			// The first returned item is the location for the zip and is marked as core; an empty
			// result throws and is caught, which skips the merge.
			CO_LocationItem currentZip = locs.get(0);
			currentZip.isCore = true;
			CO_LocationItem homeLocation = null;
			File homeWeatherFile = getFileStreamPath(KEY_REGIONLOCATION + "_"  + News12Application.mSharedPreferencesName + ".bodge");
			if(homeWeatherFile.exists()){
				FileInputStream fis = openFileInput(KEY_REGIONLOCATION + "_" + News12Application.mSharedPreferencesName + ".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					homeLocation = (CO_LocationItem)is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}

			File weatherLocFiles = getFileStreamPath(KEY_WEATHERLOCATIONS + "_" + News12Application.mSharedPreferencesName + ".bodge");
			if(weatherLocFiles.exists()){
				FileInputStream fis = openFileInput(KEY_WEATHERLOCATIONS + "_" + News12Application.mSharedPreferencesName + ".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					savedLocations = (ArrayList<CO_LocationItem>)is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}

			// cnt ends as the index of the last saved item whose id matches the new location or
			// that is marked core. The first loop runs only when a different home location is
			// stored, and the second loop can override it. With saved ids [A, B(core), C] and new
			// id C, cnt ends at 2 and C is replaced; with new id D and no core item, cnt stays -1.
			int cnt = -1;
			int listL1 = savedLocations.size();
			if(homeLocation != null 
					&& !homeLocation.id.equals(currentZip.id)){
				for(int i = 0; i < listL1; i++){
					if(savedLocations.get(i).id.equals(homeLocation.id)){
						cnt = i;
					}
					else if(savedLocations.get(i).isCore){
						cnt = i;
					}
				}
			}
			for(int i = 0; i < listL1; i++){
				if(savedLocations.get(i).id.equals(currentZip.id)){
					cnt = i;
				}
				else if(savedLocations.get(i).isCore){
					cnt = i;
				}
			}
			// A matched slot is replaced by the new location, which keeps that slot's selected
			// state.
			if(cnt != -1){
				if(savedLocations.get(cnt).isSelected){
					currentZip.isSelected = true;
				}
				savedLocations.set(cnt, currentZip);
			}
			else{
				// With no match, a single saved location is replaced and its selection kept, a
				// longer list gets the new one inserted at the front, and an empty list gets it as
				// the only, selected entry.
				if(savedLocations.size() > 0){
					if(savedLocations.size() == 1){
						if(savedLocations.get(0).isSelected){
							currentZip.isSelected = true;
						}
						savedLocations.set(0, currentZip);
					}
					else {
						savedLocations.add(0, currentZip);
					}
				}
				else{
					currentZip.isSelected = true;
					savedLocations.add(0, currentZip);
				}
			}

			FileOutputStream fos = openFileOutput(KEY_WEATHERLOCATIONS + "_" + News12Application.mSharedPreferencesName + ".bodge", MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(savedLocations);
				os.close();
			} finally {
				fos.close();
			}
		}catch(Exception e){
			e.printStackTrace();
		}

		// The second pass writes every core item in the result to the home-location file, so with
		// several core items the last one written remains. This runs even if the merge above
		// failed.
		try{
			ArrayList<CO_LocationItem> locs = (ArrayList<CO_LocationItem>)result;
			for(CO_LocationItem currentZip: locs){
				if(currentZip.isCore)
				{
					FileOutputStream fos = openFileOutput(KEY_REGIONLOCATION + "_" + News12Application.mSharedPreferencesName + ".bodge", MODE_PRIVATE);
					try {
						ObjectOutputStream os = new ObjectOutputStream(fos);
						os.writeObject(currentZip);
						os.close();
					} finally {
						fos.close();
					}
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	/**
	 * Applies the saved alert tags to push registration, optionally refreshes the login date and
	 * then starts the feed download, the last step of the auto and server sign-in paths.
	 */
	private void checkAlerts(final Object result, boolean saveTime) {
		try{
			SharedPreferences sp = this.getSharedPreferences(News12Application.mSharedPreferencesName, this.MODE_PRIVATE);
			// The fetched tag list is kept on the application object for the rest of the app.
			mApplication.mUrbanTags = (ArrayList)result;
			String urbanairshipalerts = sp.getString("urbanairshipalerts", null);
			ArrayList<String> mUserTags = new ArrayList<String>();
			if(urbanairshipalerts != null){
				// Push is configured only when the saved tag string exists and the push library
				// has finished taking off; otherwise registration is left untouched and the launch
				// still continues.
				if(UAirship.isFlying()){
					StringTokenizer stringtokenizer = new StringTokenizer(urbanairshipalerts, ",");
					while(stringtokenizer.hasMoreElements()){
						mUserTags.add(stringtokenizer.nextToken());
					}

					UAirship.shared().getPushManager().setPushEnabled(true);
					UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
					UAirship.shared().getPushManager().setChannelTagRegistrationEnabled(true);
					// The alias is the saved username, an underscore and the device model.
					String alias = sp.getString(getString(R.string.pref_prev_username), null) + "_" + Build.MODEL;
					UAirship.shared().getPushManager().setAlias(alias);

					Set<String> userTags = new HashSet<String>();
					// Saved tags are added to the tags the push manager already has, so existing
					// tags are kept.
					userTags = UAirship.shared().getPushManager().getTags();
					for (String tag : mUserTags) {
						userTags.add(tag);
					}
					UAirship.shared().getPushManager().setTags(userTags);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("pushActivated", "1");
					editor.commit();
				}
			}
			// saveTime is true only on the stored-login path, which moves the one-week window
			// forward from now.
			if(saveTime){
				SharedPreferences sps = this.getSharedPreferences(getString(R.string.shared_pref_name), this.MODE_PRIVATE);
				SharedPreferences.Editor edit = sps.edit();
				long currentTime = System.currentTimeMillis();
				edit.putLong(getString(R.string.pref_user_login_date), currentTime);
				edit.commit();
			}
			// The feed download starts whether or not push was configured.
			startDownloadingFeed();
		}catch(Exception e){
			e.printStackTrace();
		}


	}

	/**
	 * Downloads navigation and section fronts for the current region, which is set on the
	 * downloader's static field before startup. Completion goes to onStartupComplete. A failure
	 * retries after 2.5 seconds while attempts remain, then shows the navigation error.
	 */
	private void startDownloadingFeed() {
		try{
			// The region is lower-cased with spaces removed, as in onCreate.
			PSDMVolleyBoss.mRegion = mApplication._region.toLowerCase(Locale.ENGLISH).replace(" ",  "");
			PSDMStartupDownloader downloader = new PSDMStartupDownloader();
			downloader.setNavigationURL(getString(R.string.navigation_url));
			downloader.mToldYouAlready = false;
			downloader.startup(new PSDMStartupListener() {

				@Override
				public void downloadFailed(DownloaderException exception) {
					// Example: with mSemiphore at 3, the first failure leaves 2 and retries, the
					// second leaves 1 and retries, and the third leaves 0 and shows the error.
					if(!mHasDownloaded){
						// retry a limited number of times before giving up
						mSemiphore--;
						if(mSemiphore > 0){
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									startDownloadingFeed();
								}
							}, 2500);
						}
						else{
							navigationFeedError();
						}
					}
				}

				@Override
				public void downloadCancelled() {
				}

				@Override
				public void completelyFinished(ArrayList<CO_NavigationItem> navi,
						ArrayList<CO_SectionFront> sectionFronts) {
					onStartupComplete(navi, sectionFronts);
				}
			});
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Hands the downloaded data to the application, clears preLogin and marks the app ready before
	 * moving on. mHasDownloaded is set before navigating so any late failure callback is ignored.
	 */
	private void onStartupComplete(ArrayList<CO_NavigationItem> navi, ArrayList<CO_SectionFront> sectionFronts) {
		try{
			mApplication.updateData(navi, sectionFronts);
			mApplication.preLogin = false;
			mApplication.appReady();
			mHasDownloaded = true;
			progressToNextStage();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Switches on the traffic location preference, opens the main activity and finishes the
	 * splash, so Back does not return to it.
	 */
	protected void progressToNextStage() {
		try{
			SharedPreferences sp = this.getSharedPreferences(News12Application.mSharedPreferencesName, this.MODE_PRIVATE);

			SharedPreferences.Editor editor = sp.edit();
			editor.putBoolean(getString(R.string.pref_prev_traffic_location), true);
			editor.commit(); 

			Intent startMain = new Intent(getApplicationContext(), getMainActivity());

			startActivity(startMain);
			if(!usingOffline){
			}
			finish();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Overridable hook naming the activity opened after a successful launch.
	 */
	protected Class getMainActivity() {
		return MainActivity.class; 
	}

	/**
	 * When the login activity returns, the launch continues only if the per-user preferences under
	 * the current static name record a completed login; the result code is not checked. It fills
	 * in traffic defaults if the marker key is missing and starts the feed download; otherwise
	 * nothing further starts and the splash stays on screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == LOGIN_RESULT){
			SharedPreferences sharedPrefs = this.getSharedPreferences(News12Application.mSharedPreferencesName, this.MODE_PRIVATE);
			if(sharedPrefs.getBoolean(getString(R.string.pref_completed_login_before), false)){
				if(!sharedPrefs.contains(getString(R.string.pref_key_traffic_police))){ 
					String[] trafficSettings = getResources().getStringArray(R.array.traffic_settings);
					SharedPreferences.Editor editPrefs = sharedPrefs.edit();
					for (String s : trafficSettings) 
					{
						String str = s.replace(' ', '_');
						str = str.toLowerCase(Locale.ENGLISH);
						editPrefs.putBoolean("traffic_" + str, true);
					}
					editPrefs.putBoolean(getString(R.string.pref_traffic_prefix) + "hi_res_colours", true); 
					editPrefs.commit(); 
				}
				startDownloadingFeed();
			}
		}
	}

	/**
	 * All four cases behave the same. A grant continues permissionsChecker with the next
	 * permission, while a denial or a cancelled request, which arrives with empty results,
	 * finishes the activity. Other request codes are ignored.
	 */
	@Override 
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case PERMISSIONS_READCONTACTS: {
			try{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionsChecker();
				}else{
					finish();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			break;
		}

		case PERMISSIONS_LOCATIONS: {
			try{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionsChecker();
				}else{
					finish();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			break;
		}

		case PERMISSIONS_STORAGE: {
			try{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionsChecker();
				}else{
					finish();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			break;
		}

		case PERMISSIONS_TELEPHONE: {
			try{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					permissionsChecker();
				}else{
					finish();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
			break;
		}
		default:
		}
	}

	private void showSpinnerDialog() {
		if(_spinner == null){
			_spinner = new ProgressDialog(this);
			_spinner.setMessage(getString(R.string.Downloading));
			_spinner.setCancelable(true);
			_spinner.setOnCancelListener(new DialogInterface.OnCancelListener() 
			{       
				@Override
				public void onCancel(DialogInterface dialog) 
				{
					_spinner.dismiss();
				}
			});
		}
		_spinner.show();
	}

	/**
	 * Shows a dialog that Back or outside taps cannot dismiss; its OK button closes the splash and
	 * ends the launch.
	 */
	private void failedDownloadNotification(String message) {
		try{
			AlertDialog.Builder alert = new AlertDialog.Builder(this);
			alert.setMessage(message);
			alert.setCancelable(false);
			alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					SplashActivity.this.finish();
				}
			});
			alert.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Shown once the download attempts are used up; OK dismisses it and finishes the activity.
	 */
	private void navigationFeedError() {
		try{
			AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
			builder.setTitle(getString(R.string.Error_Title));
			builder.setMessage(R.string.Error_unexpectederror);
			builder.setPositiveButton(getString(R.string.OK),
					new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int which) {
					if(dialog != null){
						dialog.dismiss();
					}
					SplashActivity.this.finish();
				}
			});
			builder.show();
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	/**
	 * Passes the error to the shared handler; errorClick may be null, as several callers pass, and
	 * any exception from the handler is caught.
	 */
	private void volleyErrorHandler(DownloaderException ex, DialogInterface.OnClickListener errorClick) {
		try{
			News12ErrorHandler.handleVolleyError(this, ex, errorClick);
		}catch(Exception exx){
			exx.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// comScore foreground tracking is gated by a resource string; Boolean.parseBoolean returns
		// true only for "true" in any case, so any other value disables it.
		if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))){
			comScore.onEnterForeground();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Uses the same resource flag as onResume, so enter and exit calls stay paired.
		if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))){
			comScore.onExitForeground();
		}
	}
}
