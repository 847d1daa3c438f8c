/*
 * Collects device, app and user details once at startup and turns app events into analytics calls
 * through the Adobe measurement library, all held in static fields so every caller shares one
 * tracking state. The order of calls matters: configureAppMeasurement must create the shared
 * measurement object before any tracking method runs, and bootSequence fills the device string,
 * version, IP address and stored user values that later calls send. Page views go through
 * trackPage, which sets hierarchy and content variables, then setAdditionalMetrics, which adds
 * user and region variables, then SetTracking, which sends the hit and clears the variables.
 * One-off actions each set their own variables and events and finish through setLinkTracking.
 * Video calls use a separate media measurement object that SetupVideo must create before play,
 * stop or end are called.
 */
package com.sollario.omniture;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.adobe.adms.measurement.ADMS_Measurement;
import com.adobe.adms.mediameasurement.ADMS_MediaMeasurement;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.sentinelbd.news12.R;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.UUID;

/**
 * News 12 TrackingHelper
 */
public class News12_TrackingHelper
{
	/**
	 * Placeholder report suite and server values; both the constructor and configureAppMeasurement
	 * overwrite them, and only the copy stored at configure time reaches the library.
	 */
	protected static String TRACKING_RSID = "YOUR_REPORTSUITEID";
	protected static String TRACKING_SERVER = "YOUR_TRACKINGSERVER";
	
	/**
	 * Shared measurement object, null until configureAppMeasurement runs; nearly every tracking
	 * method dereferences it, so calling them earlier throws inside their try blocks and sends
	 * nothing.
	 */
	public static ADMS_Measurement _measurement;
	/**
	 * Media measurement object, assigned only in SetupVideo, so PlayVideo, StopVideo and EndVideo
	 * depend on SetupVideo having run first.
	 */
	public static ADMS_MediaMeasurement _mediaMeasure;

	protected static String appLabel;
	protected static String appVersion;
	protected static String appEnvironment;
	protected static String appName = "";
	/**
	 * Set by bootSequence and reused by trackPage to replace "unknown" hierarchy and page-name
	 * parts, and as the first part of the video-less hierarchy string.
	 */
	protected static String deviceString;
	protected static String directoryType;
	protected static String userAgent;
	protected static String UDID;
	/**
	 * Empty until bootSequence finds a non-loopback address; setAdditionalMetrics sends whatever
	 * value is here, including the empty string.
	 */
	protected static String ipAddress = "";
	/**
	 * Default region, sent only when a page call passes bShowRegion; SiteRegionChangeTracking
	 * overwrites it for all later calls.
	 */
	protected static String region = "long island";
	/**
	 * "none" acts as a sentinel: setAdditionalMetrics adds eVar33 and prop33 only when this
	 * differs from "none".
	 */
	protected static String optimumID = "none";
	/**
	 * An empty access level makes setAdditionalMetrics skip eVar16 and prop16.
	 */
	protected static String userAccessLvl = "";
	protected static String userID = "none";
	protected static String zipCode = "";

	protected static int launchNo;
	protected static int launchSinceUpgradeNo;
	protected static String installDate;
	protected static String dayOfWeek;
	protected static String hourOfDay;
	
	protected static String PREFS_NAME = "news12";
	
	/**
	 * When true, SetTracking and setLinkTracking still log and clear variables but never send a
	 * hit.
	 */
	protected static boolean inDevelopment = false;
	
	/**
	 * Writes the static report suite and server, so each new instance overwrites the values shared
	 * by all callers; it does not configure the measurement object.
	 */
	public News12_TrackingHelper(String trackingRSID, String trackingServer){
		TRACKING_RSID = trackingRSID;
		TRACKING_SERVER = trackingServer;
	}

	public static void isDevelopmentOrNot(Context context)
	{
		// Boolean.parseBoolean yields true only for "true" in any letter case; any other resource
		// text, including an empty one, leaves development mode off.
		inDevelopment = Boolean.parseBoolean(context.getString(R.string.omniture_developmentmode));
	}
	
	// Start Session
	public static void startActivity(Activity activity){
		// Throws a NullPointerException if configureAppMeasurement has not run yet, since unlike
		// the tracking methods there is no try block here.
		_measurement.startActivity(activity);
	}

	// Stop Session
	public static void stopActivity(){
		_measurement.stopActivity();
	}
	
	// Set up Adobe Omniture measurement
	public static void configureAppMeasurement(Activity activity, String trackingRSID, String trackingServer)
	{
		TRACKING_RSID = trackingRSID;
		TRACKING_SERVER = trackingServer;
		// Gets the library's shared instance for this activity, then applies the report suite and
		// server; setSSL(true) makes the library send over HTTPS.
		_measurement = ADMS_Measurement.sharedInstance(activity);
		_measurement.configureMeasurement(TRACKING_RSID, TRACKING_SERVER);
		_measurement.setSSL(true);
	}

	// Collects device, app and stored user details used by the tracking calls
	public static void bootSequence(Activity activity, String appLabels)
	{
		try
		{
	
			// The manufacturer check comes first, so a matching tablet gets that device label
			// rather than the generic tablet one.
			if(android.os.Build.MANUFACTURER.toLowerCase().contains("amazon"))
			{
				deviceString = "Kindle Fire";
			}
			else
			{
				if(StaticUtils.isTablet(activity))
				{
					deviceString = "Android Tablet";
				}
				else
				{
					deviceString = "Android Phone";
				}
			}
			
			appLabel = appLabels;
			appName = "news 12 android app";
			Log.d("Dana", "appN: " + appName);
			
			// Throws PackageManager.NameNotFoundException if the package lookup fails; the outer
			// catch then skips every step below, leaving the version, user agent, IP address and
			// stored user values unchanged.
			PackageInfo pInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			appVersion = pInfo.versionName;
			Log.d("Dana", "appV: " + appVersion);
			
			// The user agent is built from "#"-separated parts in a fixed order: device, OS
			// release, label with version, width, height, density, and a trailing "#".
			userAgent = deviceString + "#";
			
			Display display = ((WindowManager)activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			appEnvironment = android.os.Build.VERSION.RELEASE;
			String androidV = "Android:" + appEnvironment;
			String width = "#width:" + display.getWidth();
			String height = "#height:" + display.getHeight();
			
			String density = "#density:";
			DisplayMetrics metrics = new DisplayMetrics();
			display.getMetrics(metrics);
			// Maps only the listed density buckets to names; any other densityDpi value, such as a
			// newer or in-between bucket, becomes "default".
			switch(metrics.densityDpi){
				case DisplayMetrics.DENSITY_LOW:
					density = density + "low";
					break;
				case DisplayMetrics.DENSITY_MEDIUM:
					density = density + "medium";
					break;
	    		case DisplayMetrics.DENSITY_HIGH:
	    			density = density + "high";
	    			break;
				case DisplayMetrics.DENSITY_TV:
					density = density + "tv";
					break;
				case DisplayMetrics.DENSITY_XHIGH:
					density = density + "xhigh";
					break;
				case DisplayMetrics.DENSITY_XXHIGH:
					density = density + "xxhigh";
					break;
				default:
					density = density + "default";
			}
			
			// For example, a phone with label L, version 2.1, a 720x1280 screen and xhigh density
			// gives "Android Phone#Android:<release>#L:2.1#width:720#height:1280#density:xhigh#".
			userAgent = userAgent + androidV + "#"+ appLabel + ":" + appVersion + width + height + density + "#";
			Log.d("Dana", "UaGent: " + userAgent);
			
			// Walks every interface and address and overwrites ipAddress on each non-loopback
			// match, so the last one found wins; it may be an IPv6 address, and with no match the
			// value stays empty.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();)
			{
				NetworkInterface intf = en.nextElement();

				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();)
				{
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress())
					{
						ipAddress = inetAddress.getHostAddress();
					}
				}
			}
			
			Log.d("Dana", "ipAd: " + ipAddress);

			TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
			
			// Each stored value is read only if its key exists, so the defaults ("none" user ID,
			// empty access level and zip code) survive on a first run.
			SharedPreferences settings = activity.getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
	    	if(settings.contains(activity.getString(R.string.pref_prev_userid))){
	    		userID = settings.getString(activity.getString(R.string.pref_prev_userid), "");
	    		Log.d("Dana", "userID: " + userID);
	    	}

	    	if(settings.contains(activity.getString(R.string.pref_prev_accesslvl))){
	    		userAccessLvl = settings.getString(activity.getString(R.string.pref_prev_accesslvl), "");
	    		Log.d("Dana", "userAccessLvl: " + userAccessLvl);
	    	}
	    	
	    	if(settings.contains(activity.getString(R.string.pref_prev_zipcode))){
	    		zipCode = settings.getString(activity.getString(R.string.pref_prev_zipcode), "");
	    		Log.d("Dana", "zipCode: " + zipCode);
	    	}
	}
	catch (Exception e)
	{
		// Any failure in bootSequence is only printed, and it stops every step that follows the
		// failing one.
		e.printStackTrace();
	}
}

	// Returns Device String
	public static String getDeviceString()
	{
		return deviceString;
	}

	// Sets Device String
	public static void setDeviceString(String deviceString)
	{
		News12_TrackingHelper.deviceString = deviceString;
	}

	// Get Region
	public static String getRegion()
	{
		return region;
	}

	public static void setRegion(String region)
	{
		News12_TrackingHelper.region = region;
	}

	// Get UserID
	public static String getUserID()
	{
		return userID;
	}

	public static void setUserID(String userID)
	{
		// Updates the shared user ID that setAdditionalMetrics and LoginTracking send on later
		// calls.
		News12_TrackingHelper.userID = userID;
		Log.d("Dana", "userID: " + userID);
	}

	// Get OptimumID
	public static String getOptimumID(){
		return optimumID;
	}

	public static void setOptimumID(String optimumID){
		News12_TrackingHelper.optimumID = optimumID;
		Log.d("Dana", "optimumID: " + optimumID);
	}
	
	public static String getUserAccessLvl() {
		return userAccessLvl;
	}

	public static void setUserAccessLvl(String userAccessLvl) {
		News12_TrackingHelper.userAccessLvl = userAccessLvl;
		Log.d("Dana", "userAccessLvl: " + userAccessLvl);
	}
	
	public static String getZipCode() {
		return zipCode;
	}

	public static void setZipCode(String zipCode) {
		News12_TrackingHelper.zipCode = zipCode;
		Log.d("Dana", "zipCode: " + zipCode);
	}

	// Get Day of Week
	protected static String setDayofWeek(String originalDate)
	{
		// Returns "" when parsing fails, so a caller cannot tell a bad date from an empty result.
		String dayOfWeek = "";
		try
		{

			// Input must match day/month/year with slashes; the day name is formatted in the
			// device's default locale, so it is not always English.
			SimpleDateFormat dtFormat = new SimpleDateFormat("dd/MM/yyyy");
			Date tempDate = dtFormat.parse(originalDate);

			SimpleDateFormat sdf = new SimpleDateFormat("EEEE"); // the day of
																	// the week
			dayOfWeek = sdf.format(tempDate);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dayOfWeek;
	}

	// Get unique 128bit UID
	protected static String getUID(Activity activity)
	{
		// Builds a device identifier from the device ID, SIM serial and Android ID; it returns ""
		// if anything throws, for example when the telephony service is missing or permission is
		// denied.
		String uid = "";

		try
		{
			final TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

			final String tmDevice, tmSerial, androidId;
			// Prefixing with "" turns a null result into the string "null", so hashCode below
			// never fails on null.
			tmDevice = "" + tm.getDeviceId();
			tmSerial = "" + tm.getSimSerialNumber();

			androidId = "" + android.provider.Settings.Secure.getString(activity.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);

			// Most significant bits come from the Android ID hash, sign-extended from int; the
			// least significant bits put the device hash in the top 32 bits and the SIM hash in
			// the bottom 32. Masking with 0xffffffffL keeps a negative SIM hash such as -1 from
			// filling the top half with ones.
			UUID deviceUuid = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32) | (tmSerial.hashCode() & 0xffffffffL));
			uid = deviceUuid.toString();

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return uid;
	}

	// Get Hour of Day
	public static String setCurrentHourofDay()
	{
		String hourOfdayz = "";

		try
		{
			Calendar calendar = new GregorianCalendar();
			// HOUR_OF_DAY is 0 to 23 in local time, so 3 PM gives "15".
			hourOfdayz = Integer.toString(calendar.get(Calendar.HOUR_OF_DAY));

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return hourOfdayz;
	}

	// Get Current Day of Week
	public static String setCurrentDayofWeek()
	{
		String dayOfweek = "";
		try
		{
			Calendar calendar = new GregorianCalendar();

			// Calendar numbers days from 1 for Sunday to 7 for Saturday; names are fixed English
			// strings, unlike setDayofWeek, which follows the locale.
			switch (calendar.get(Calendar.DAY_OF_WEEK))
			{
				case 1:
					dayOfweek = "Sunday";
					break;
				case 2:
					dayOfweek = "Monday";
					break;
				case 3:
					dayOfweek = "Tuesday";
					break;
				case 4:
					dayOfweek = "Wednesday";
					break;
				case 5:
					dayOfweek = "Thursday";
					break;
				case 6:
					dayOfweek = "Friday";
					break;
				case 7:
					dayOfweek = "Saturday";
					break;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return dayOfweek;
	}

	/**
	 * Sends the page view built by the earlier steps, then clears variables whether or not
	 * anything was sent, so values from this call cannot leak into the next one.
	 */
	private static void SetTracking(){
		try{
			Log.i("Omniture", "PageName: " + _measurement.getAppState());
			Log.i("Omniture", "Hier1: " + _measurement.getHier(1));
			// The hit is sent only outside development mode; the log lines above still run in both
			// modes.
			if(!inDevelopment){
				Log.i("Omniture", "### Omniture Call End ###");
				_measurement.track();
			}
			_measurement.clearVars();
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The link-tracking counterpart of SetTracking: it sends a link hit with the given URL, type
	 * and name, then clears variables in the same way.
	 */
	public static void setLinkTracking(String url, String type, String title){
		try{
			Log.i("Omniture", "PageName: " + _measurement.getAppState());
			Log.i("Omniture", "Hier1: " + _measurement.getHier(1));
			if(!inDevelopment){
				Log.i("Omniture", "### Omniture Call End ###");
				_measurement.trackLink(url, type, title, null, null);
			}
			_measurement.clearVars();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Adds user, region, IP, zip code and app name variables to the current call and extends the
	 * link-track variable list; it must run after trackPage, because it reads the list trackPage
	 * set.
	 */
	private static void setAdditionalMetrics(Context context, boolean bShowRegion){
		try{
			// Reads the list trackPage left behind; the final list puts the core-variables string
			// from resources in front of it.
			String linkTrackVars = _measurement.getLinkTrackVars();

			if(!userAccessLvl.equals("")){
				_measurement.setEvar(16, userAccessLvl);
				// "D=v16" makes the prop copy eVar16's value, so the access level is sent once and
				// reported in both slots.
				_measurement.setProp(16, "D=v16");
			}

			// Region is sent only when the caller asks for it, using eVar17 copied into prop12.
			if(bShowRegion){
				_measurement.setEvar(17, region);
				_measurement.setProp(12, "D=v17");
			}
			_measurement.setEvar(31, ipAddress);
			_measurement.setProp(31, "D=v31");
			_measurement.setEvar(32, userID);
			_measurement.setProp(32, "D=v32");
			// The extra variables go only into linkTrackVars, which matters for link hits; page
			// hits send every variable that is set.
			if(!optimumID.equals("none")){
				linkTrackVars += ",eVar33,prop33";
				_measurement.setEvar(33, optimumID);
				_measurement.setProp(33, "D=v33");
			}

			_measurement.setProp(34, zipCode);
			_measurement.setEvar(36, appName);
			_measurement.setProp(36, "D=v36");

			// For example, with trackPage's list T and an optimum ID present, the result is core +
			// T + ",eVar33,prop33"; nothing here inserts a comma between core and T.
			_measurement.setLinkTrackVars(context.getResources().getString(R.string.omniture_corevariables) + linkTrackVars);
		}
		catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Turns the package's page name and ":"-separated hierarchy into the page name, hier1 and
	 * eVars 8 to 12, plus title and content-type variables; it sets variables only and does not
	 * send anything.
	 */
	private static void trackPage(Context context, final CO_Omniture recievedPackage){
		Runnable tellOmniture = new Runnable()
		{
			public void run()
			{
				try
				{
					// Device label plus version, such as "Android Phone v2.1", used to replace an
					// "unknown v" page-name prefix.
					String devString = deviceString + " " + "v" + appVersion;
					String tempPN = "";
					String heirarchy = "";
					// tempH and tpH are separate arrays split from the same string; tpH gets the
					// substitutions and tempH receives a copy of it, so indexes below see the
					// replaced values too.
					String tempH[] = (recievedPackage._hierarchy.split(":"));
					String tPN[] = (recievedPackage._pageName.split("-"));
					String[] tpH = (recievedPackage._hierarchy.split(":"));
					// The first two hierarchy parts are treated as prefix, so the level is the
					// number of parts minus 2.
					int negativeNo = 2;

					// For example, page name "unknown v-Home" splits into ["unknown v","Home"];
					// the first part becomes "Android Phone v2.1 ", and the rebuilt name is
					// "Android Phone v2.1 -Home".
					if(tpH[0].contains("unknown") || tPN[0].contains("unknown v"))
					{
						tPN[0]=devString+" ";
						tpH[0]=deviceString;
					}
					// Rejoins the page-name parts with "-", keeping the order and any replacement
					// made above.
					for(int i = 0;i<tPN.length;i++)
					{
						if(i==0)
							tempPN=tPN[i];
						else
							tempPN += "-"+tPN[i];
					}
					// Rejoins the hierarchy with ":" and copies each part into tempH at the same
					// time.
					for(int i=0;i<tpH.length;i++)
					{
						if(i==0)
						{
							tempH[i] = tpH[i];
							heirarchy = tpH[i];
						}
						else
						{
							tempH[i] = tpH[i];
							heirarchy += ":"+tpH[i];
						}
					}

					String linkTrackVars = "events,pageName,eVar1,hier1,prop1,prop18,prop20,";
					String viewType = recievedPackage._contentType;

					// Sets the base link-track list every page call starts from;
					// setAdditionalMetrics and the search and gallery calls extend it later.
					_measurement.setLinkTrackVars(linkTrackVars + "eVar8,prop8,eVar9,prop9,eVar10,prop10,eVar11,prop11,eVar12,prop14");

					// For example, "a:b:c:d" has 4 parts, giving level 2: eVar8 gets "c" and eVars
					// 9 to 12 get "d". Each deeper level fills one more eVar and repeats the last
					// part in the remaining ones; fewer than 3 or more than 7 parts fall to
					// default.
					switch(tempH.length - negativeNo)
					{
					// Every level copies eVar12 into prop14 rather than prop12, since prop12
					// carries the region.
					case 1:
						Log.i("Omniture", "Level 1");
						_measurement.setEvar(8, tempH[2]);
						_measurement.setProp(8, "D=v8");
						_measurement.setEvar(9, tempH[2]);
						_measurement.setProp(9, "D=v9");
						_measurement.setEvar(10, tempH[2]);
						_measurement.setProp(10, "D=v10");
						_measurement.setEvar(11, tempH[2]);
						_measurement.setProp(11, "D=v11");
						_measurement.setEvar(12, tempH[2]);
						_measurement.setProp(14, "D=v12");
						// For content type "x" hier1 is rebuilt as five parts starting with the
						// device label; for any other type the joined hierarchy is used as is.
						if(!viewType.equals("x"))
						{
							_measurement.setHier(1, heirarchy);
						}
						else
							_measurement.setHier(1, deviceString+":"+tempH[2]+":"+tempH[2]+":"+tempH[2]+":"+tempH[2]);
						break;
					case 2:
						Log.i("Omniture", "Level 2");
						_measurement.setEvar(8, tempH[2]);
						_measurement.setProp(8, "D=v8");
						_measurement.setEvar(9, tempH[3]);
						_measurement.setProp(9, "D=v9");
						_measurement.setEvar(10, tempH[3]);
						_measurement.setProp(10, "D=v10");
						_measurement.setEvar(11, tempH[3]);
						_measurement.setProp(11, "D=v11");
						_measurement.setEvar(12, tempH[3]);
						_measurement.setProp(14, "D=v12");
						if(!viewType.equals("x"))
						{
							_measurement.setHier(1, heirarchy);
						}
						else
							_measurement.setHier(1, deviceString+":"+tempH[2]+":"+tempH[3]+":"+tempH[3]+":"+tempH[3]);
						break;
					case 3:
						Log.i("Omniture", "Level 3");
						_measurement.setEvar(8, tempH[2]);
						_measurement.setProp(8, "D=v8");
						_measurement.setEvar(9, tempH[3]);
						_measurement.setProp(9, "D=v9");
						_measurement.setEvar(10, tempH[4]);
						_measurement.setProp(10, "D=v10");
						_measurement.setEvar(11, tempH[4]);
						_measurement.setProp(11, "D=v11");
						_measurement.setEvar(12, tempH[4]);
						_measurement.setProp(14, "D=v12");
						if(!viewType.equals("x"))
						{
							_measurement.setHier(1, heirarchy);
						}
						else
							_measurement.setHier(1, deviceString+":"+tempH[2]+":"+tempH[3]+":"+tempH[4]+":"+tempH[4]);
						break;
					case 4:
						Log.i("Omniture", "Level 4");
						_measurement.setEvar(8, tempH[2]);
						_measurement.setProp(8, "D=v8");
						_measurement.setEvar(9, tempH[3]);
						_measurement.setProp(9, "D=v9");
						_measurement.setEvar(10, tempH[4]);
						_measurement.setProp(10, "D=v10");
						_measurement.setEvar(11, tempH[5]);
						_measurement.setProp(11, "D=v11");
						_measurement.setEvar(12, tempH[5]);
						_measurement.setProp(14, "D=v12");
						if(!viewType.equals("x"))
						{
							_measurement.setHier(1, heirarchy);
						}
						else
							_measurement.setHier(1, deviceString+":"+tempH[2]+":"+tempH[3]+":"+tempH[4]+":"+tempH[5]);
						break;
					// The deepest level; its eVar12 takes the seventh part, while the rebuilt "x"
					// hierarchy ends at the sixth.
					case 5:
						Log.i("Omniture", "Level 5");
						_measurement.setEvar(8, tempH[2]);
						_measurement.setProp(8, "D=v8");
						_measurement.setEvar(9, tempH[3]);
						_measurement.setProp(9, "D=v9");
						_measurement.setEvar(10, tempH[4]);
						_measurement.setProp(10, "D=v10");
						_measurement.setEvar(11, tempH[5]);
						_measurement.setProp(11, "D=v11");
						_measurement.setEvar(12, tempH[6]);
						_measurement.setProp(14, "D=v12");
						if(!viewType.equals("x"))
						{
							_measurement.setHier(1, heirarchy);
						}
						else
							_measurement.setHier(1, deviceString+":"+tempH[2]+":"+tempH[3]+":"+tempH[4]+":"+tempH[5]);
						break;
					// Hierarchies outside the handled levels set no eVars 8 to 12 and no hier1,
					// but the page name and content variables below are still set.
					default:
						break;
					}
					// event1 is set on every page call; SearchTracking reads it back and appends
					// event3.
					_measurement.setEvents("event1");
					_measurement.setAppState(tempPN);
					_measurement.setEvar(1, recievedPackage._contentTitle);
					_measurement.setProp(1, "D=v1");
					_measurement.setProp(18, recievedPackage._contentTitle);
					_measurement.setProp(20, recievedPackage._contentType);

				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}};
			// run() is called directly, so the work runs synchronously on the caller's thread and
			// is done before setAdditionalMetrics starts.
			tellOmniture.run();
	}

	/**
	 * Sends a standard page view; exceptions are caught by each step, so a failing step still lets
	 * the later steps run.
	 */
	public static void pageTracking(Context context, boolean bShowRegion, CO_Omniture omni){
		try{
			Log.i("Omniture", "### Omniture Call ###");
			// The order is required: trackPage sets the base variable list, setAdditionalMetrics
			// extends it, and SetTracking sends and clears.
			trackPage(context, omni);
			setAdditionalMetrics(context, bShowRegion);
			SetTracking();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void photoGalleryPageTracking(Context context, boolean bShowRegion, String pagenumber, CO_Omniture omni){
		try{
			Log.i("Omniture", "### Omniture Call ###");
			trackPage(context, omni);
			setAdditionalMetrics(context, bShowRegion);
			_measurement.setProp(23, pagenumber);
			// The gallery page number goes into prop23 and is appended to the list that
			// setAdditionalMetrics just built, before sending.
			String linkTrackVars = _measurement.getLinkTrackVars();
			linkTrackVars += ",prop23";
			_measurement.setLinkTrackVars(linkTrackVars);
			SetTracking();
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Search Tracking

	public static void SearchTracking(Context context, String searchTerms, boolean bShowRegion, CO_Omniture omni){

		// A page view with search terms added; unlike pageTracking, the search variables are added
		// between trackPage and setAdditionalMetrics.
		try{
			Log.i("Omniture", "### Search Tracking - Omniture Call ###");
			trackPage(context, omni);

			// Reads the values trackPage set, so the events become "event1,event3" for a normal
			// page call.
			String mLinkTrackVars = _measurement.getLinkTrackVars();
			String mLinkTrackEvents = _measurement.getLinkTrackEvents();
			String trackEvents = _measurement.getEvents();
			_measurement.setLinkTrackVars(mLinkTrackVars + ",eVar2,prop2");
			_measurement.setEvar(2, searchTerms);
			_measurement.setProp(2, "D=v2");
			_measurement.setLinkTrackEvents(mLinkTrackEvents + ",event3");
			_measurement.setEvents(trackEvents + ",event3");
			// Runs after the search list is extended, so its core prefix comes in front of the
			// list that already includes eVar2 and prop2.
			setAdditionalMetrics(context, bShowRegion);
			SetTracking();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Site Region Change Tracking

	public static void SiteRegionChangeTracking(Context context, String reg){
		try
		{
			Log.i("Omniture", "### Site Region Change Tracking - Omniture Call ###");
			_measurement.setLinkTrackVars("events,pagename,eVar17,prop12");
			_measurement.setLinkTrackEvents("event6");
			_measurement.setEvents("event6");
			// Changes the shared region, so later page calls with bShowRegion send the new value
			// as well.
			region = reg;
			_measurement.setEvar(17, region);
			_measurement.setProp(12, "D=v17");
			// Type "o" marks a custom link hit; a null URL is passed because no link address is
			// being tracked.
			setLinkTracking(null, "o", "Site Region Selected");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Login Tracking
	public static void LoginTracking(Context context, String contentTitle){
		try{
			Log.i("Omniture", "### Login Tracking - Omniture Call ###");
			_measurement.setEvar(1, contentTitle);
			_measurement.setProp(1, "D=v1");
			// Sends the access level and user ID as they stand now, so setUserAccessLvl and
			// setUserID must be called before this to report the new login.
			_measurement.setEvar(16, userAccessLvl);
			_measurement.setProp(16, "D=v16");
			_measurement.setEvar(32, userID);
			_measurement.setProp(32, "D=v32");
			// Each action method replaces the whole list and event set instead of appending, so
			// only these variables go with the link hit.
			_measurement.setLinkTrackVars("events,pagename,eVar1,prop1,eVar16,prop16,eVar32,prop32");
			_measurement.setLinkTrackEvents("event11");
			_measurement.setEvents("event11");
			setLinkTracking(null, "o", "Login");

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Weather Home Tracking

	public static void WeatherHomeTracking(Context context, String weatherHome){
		try
		{
			Log.i("Omniture", "### Weather Home Tracking - Omniture Call ###");
			// Weather actions share eVar18 for the location, and the event number tells home, save
			// location and fullscreen map apart.
			_measurement.setEvar(18, weatherHome);
			_measurement.setLinkTrackVars("events,pagename,eVar18");
			_measurement.setLinkTrackEvents("event12");
			_measurement.setEvents("event12");
			setLinkTracking(null, "o", "Weather Home");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Weather Search Tracking

	public static void WeatherSearchTracking(Context context, String weatherSearch){
		try{
			Log.i("Omniture", "### Weather Search Tracking - Omniture Call ###");
			// Weather search uses its own eVar21 and event13.
			_measurement.setEvar(21, weatherSearch);
			_measurement.setLinkTrackVars("events,pagename,eVar21");
			_measurement.setLinkTrackEvents("event13");
			_measurement.setEvents("event13");
			setLinkTracking(null, "o", "Weather Search");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Weather Save Location Tracking

	public static void WeatherSaveLocationTracking(Context context, String weatherLocation){
		try
		{
			Log.i("Omniture", "### Weather Save Location Tracking - Omniture Call ###");
			// Same eVar18 as the weather home call; only the event number differs.
			_measurement.setEvar(18, weatherLocation);
			_measurement.setLinkTrackVars("events,pagename,eVar18");
			_measurement.setLinkTrackEvents("event14");
			_measurement.setEvents("event14");
			setLinkTracking(null, "o", "Weather Save Location");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Weather Map Fullscreen Tracking

	public static void WeatherMapFullScreenTracking(Context context, String weatherLocation){
		try
		{
			Log.i("Omniture", "### Weather Map Fullscreen Tracking - Omniture Call ###");
			// Same pattern again, with event15 for the fullscreen map.
			_measurement.setEvar(18, weatherLocation);
			_measurement.setLinkTrackVars("events,pagename,eVar18");
			_measurement.setLinkTrackEvents("event15");
			_measurement.setEvents("event15");
			setLinkTracking(null, "o", "Weather Map Fullscreen");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Setup Video Tracking

	public static void SetupVideo(String videoTitle, double videoLength, String playerName, String videoType, String videoCategory)
	{
		try
		{
			Log.i("Omniture", "### SetupVideo - Omniture Call ###");
			// Assigns the shared media object that PlayVideo, StopVideo and EndVideo rely on.
			_mediaMeasure = ADMS_MediaMeasurement.sharedInstance();

			// Maps the library's media context-data keys to report variables and events; for
			// example, the media name fills both eVar22 and prop22.
			Hashtable<String, Object> contextDataMapping = new Hashtable<String, Object>();
			contextDataMapping.put("a.media.name", "eVar22,prop22");
			contextDataMapping.put("a.media.segment", "eVar23");
			contextDataMapping.put("a.contentType", "eVar24");
			contextDataMapping.put("a.media.timePlayed", "event16");
			contextDataMapping.put("a.media.view", "event17");
			contextDataMapping.put("a.media.segmentView", "event19");
			contextDataMapping.put("a.media.complete", "event18");
			_mediaMeasure.contextDataMapping = contextDataMapping;

			// The video is split into segments at 33% and 66%, and a segment view is counted as
			// each milestone is reached.
			_mediaMeasure.segmentByMilestones = true;
			_mediaMeasure.trackMilestones = "33,66";

			_measurement.setEvar(22, videoTitle);
			_measurement.setProp(22, "D=v22");
			_measurement.setEvar(24, videoType);
			_measurement.setEvar(38, region);
			_measurement.setProp(26, videoCategory);
			_measurement.setAppState(videoTitle);

			// Sets which variables and events go with media hits; the eVar and prop values set
			// above are sent with them.
			_mediaMeasure.trackVars = "events,pageName,eVar22,eVar23,eVar24,eVar26,eVar38,prop22,prop26";
			_mediaMeasure.trackEvents = "event16,event17,event18,event19";

			// Opens the media session; the title passed here must match the one given to play,
			// stop and close.
			_mediaMeasure.open(videoTitle, videoLength, playerName);

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void PlayVideo(String videoTitle, double videoLength)
	{
		try
		{
			// Offset is in the same units as the length given to SetupVideo; a
			// NullPointerException is printed and ignored if SetupVideo was never called.
			_mediaMeasure.play(videoTitle, videoLength);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void StopVideo(String videoTitle, double videoLength)
	{
		try
		{
			// Stops at the given offset; EndVideo calls this before closing.
			_mediaMeasure.stop(videoTitle, videoLength);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	public static void EndVideo(String videoTitle, double videoLength)
	{
		try
		{

			// Stops, closes the session, then clears variables and the library's queue so no video
			// values carry into later hits.
			StopVideo(videoTitle, videoLength);
			_mediaMeasure.close(videoTitle);
			_measurement.clearVars();
			// Clearing the queue discards any hits the library has not yet sent.
			_measurement.clearTrackingQueue();
		}

		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// Traffic Cam Viewed Tracking

	public static void TrafficCamViewedTracking(Context context, String trafficCamName)
	{
		try
		{
			Log.i("Omniture", "### Traffic Cam Viewed Tracking - Omniture Call ###");
			// The traffic-camera actions share eVar29 for the camera name; the event number tells
			// viewed, added and removed apart.
			_measurement.setEvar(29, trafficCamName);
			_measurement.setLinkTrackVars("events,pagename,eVar29");
			_measurement.setLinkTrackEvents("event27");
			_measurement.setEvents("event27");
			setLinkTracking(null, "o", "Traffic Cam Viewed");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Traffic Cam Added Tracking

	public static void TrafficCamAddedTracking(Context context, String trafficCamName)
	{
		try
		{
			Log.i("Omniture", "### Traffic Cam Added Tracking - Omniture Call ###");
			// Same as the viewed call, with event28 for an added camera.
			_measurement.setEvar(29, trafficCamName);
			_measurement.setLinkTrackVars("events,pagename,eVar29");
			_measurement.setLinkTrackEvents("event28");
			_measurement.setEvents("event28");
			setLinkTracking(null, "o", "Traffic Cam Added");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Traffic Cam Removed Tracking

	public static void TrafficCamRemovedTracking(Context context, String trafficCamName)
	{
		try
		{
			Log.i("Omniture", "### Traffic Cam Removed Tracking - Omniture Call ###");
			// Same again, with event29 for a removed camera.
			_measurement.setEvar(29, trafficCamName);
			_measurement.setLinkTrackVars("events,pagename,eVar29");
			_measurement.setLinkTrackEvents("event29");
			_measurement.setEvents("event29");
			setLinkTracking(null, "o", "Traffic Cam Removed");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// Upload UGC Tracking

	public static void UploadUGCTracking(Context context, String ugcType, String ugcTitle)
	{
		try
		{
			Log.i("Omniture", "### Upload UGC Tracking - Omniture Call ###");
			// Uploaded content type and title go into two separate eVars with event30.
			_measurement.setEvar(6, ugcType);
			_measurement.setEvar(7, ugcTitle);
			_measurement.setLinkTrackVars("events,pagename,eVar6,eVar7");
			_measurement.setLinkTrackEvents("event30");
			_measurement.setEvents("event30");
			setLinkTracking(null, "o", "Upload UGC");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Share Tracking

	public static void ShareTracking(Context context, String shareType, String pageName)
	{
		try
		{
			Log.i("Omniture", "### Share Tracking - Omniture Call ###");
			// The page name goes into eVar41 and also becomes the app state, so this link hit
			// reports that page name.
			_measurement.setEvar(3, shareType);
			_measurement.setEvar(41, pageName);
			_measurement.setLinkTrackVars("events,pagename,eVar3,eVar41");
			_measurement.setLinkTrackEvents("event31");
			_measurement.setEvents("event31");
			_measurement.setAppState(pageName);
			setLinkTracking(null, "o", "Share");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// Weblink Clicked Tracking

	public static void WeblinkClickedTracking(Context context, String url)
	{
		try
		{
			Log.i("Omniture", "### Weblink Clicked Tracking - Omniture Call ###");
			// The clicked address is stored as a variable value; the trackLink URL argument stays
			// null.
			_measurement.setEvar(13, url);
			_measurement.setLinkTrackVars("events,pagename,eVar13");
			_measurement.setLinkTrackEvents("event33");
			_measurement.setEvents("event33");
			setLinkTracking(null, "o", "Weblink Clicked");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// Social Media Interface Tracking

	public static void SocialMediaTracking(Context context, String shareTitle, String shareType)
	{
		try
		{
			Log.i("Omniture", "### Social Media Interface Tracking - Omniture Call ###");

			// Reuses the page-title slots (eVar1, prop1, prop18) that trackPage fills, so the
			// shared title appears beside page titles.
			_measurement.setEvar(1, shareTitle);
			_measurement.setProp(1, "D=v1");
			_measurement.setProp(18, shareTitle);
			_measurement.setEvar(15, shareType);
			_measurement.setLinkTrackVars("events,pageName,eVar1,eVar15,prop1,prop18");
			_measurement.setLinkTrackEvents("event34");
			_measurement.setEvents("event34");
			setLinkTracking(null, "o", "Social Media Interface");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// Push Notification Tracking

	public static void PushNotificationTracking(Context context, boolean fromSetting, String pushLocation)
	{
		try
		{
			Log.i("Omniture", "### Push Notification Tracking - Omniture Call ###");

			// eVar25 is set in both branches; the settings branch also sets eVar40 and adds
			// event40 to event37.
			_measurement.setEvar(25, pushLocation);

			if (fromSetting)
			{
				_measurement.setEvar(40, pushLocation);
				_measurement.setLinkTrackVars("events,pageName,eVar25, eVar40");
				_measurement.setLinkTrackEvents("event40,event37");
				_measurement.setEvents("event40,event37");
			}
			else
			{
				_measurement.setLinkTrackVars("events,pageName,eVar25");
				_measurement.setLinkTrackEvents("event37");
				_measurement.setEvents("event37");
			}

			setLinkTracking(null, "o", "Push Notification");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	// Traffic Incident Report Tracking

	public static void TrafficIncidentReportTracking(Context context, String trafficIncidentType)
	{
		try
		{
			Log.i("Omniture", "### Traffic Incident Report Tracking - Omniture Call ###");
			// Incident type goes into eVar28 with event39.
			_measurement.setEvar(28, trafficIncidentType);
			_measurement.setLinkTrackVars("events,pageName,eVar28");
			_measurement.setLinkTrackEvents("event39");
			_measurement.setEvents("event39");
			setLinkTracking(null, "o", "Traffic Incident Report");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Settings Tracking

	public static void SettingsTracking(Context context, String settings)
	{
		try
		{
			Log.i("Omniture", "### Settings Tracking - Omniture Call ###");
			// Settings changes use eVar40 and event40, the same pair the push call adds when it
			// comes from settings.
			_measurement.setEvar(40, settings);
			_measurement.setLinkTrackVars("events,pageName,eVar40,");
			_measurement.setLinkTrackEvents("event40");
			_measurement.setEvents("event40");
			setLinkTracking(null, "o", "Settings");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	// Playlist Tracking

	public static void PlaylistTracking(Context context, String contentTitle, String contentType)
	{
		try
		{
			Log.i("Omniture", "### Playlist Tracking - Omniture Call ###");
			// Like the social media call, this fills the title slots, and puts the content type in
			// eVar42 with event41.
			_measurement.setEvar(1, contentTitle);
			_measurement.setProp(1, "D=v1");
			_measurement.setEvar(42, contentType);
			_measurement.setProp(18, contentTitle);
			_measurement.setLinkTrackVars("events,pageName,eVar1,eVar42,prop1,prop18");
			_measurement.setLinkTrackEvents("event41");
			_measurement.setEvents("event41");
			setLinkTracking(null, "o", "Playlist");
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
