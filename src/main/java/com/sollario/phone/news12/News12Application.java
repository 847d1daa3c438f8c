/*
 * Shared application object that holds the app's global state and services: region and weather
 * data, alerts, navigation, deep-link results, followed articles and audio playback flags.
 * onCreate sets the device flag, the audio service intent, the image request maps, the page cache,
 * optional comScore analytics and push setup. The push ready callback builds
 * mSharedPreferencesName, which later names the per-user preference store and the
 * followed-articles file. Deep links are fetched on worker threads and reported through
 * endDeepDownload. Images load through the shared Volley queue, and audio starts AudioService once
 * and is then paused or resumed by broadcasts.
 */
package com.sollario.phone.news12;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Cache;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.PSDMLogin;
import com.example.news12volleydownloader.PSDMMediaFeedManager;
import com.example.news12volleydownloader.customobjects.CO_Alerts;
import com.example.news12volleydownloader.customobjects.CO_GenericAlertItem;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbum;
import com.example.news12volleydownloader.customobjects.CO_LoginObject;
import com.example.news12volleydownloader.customobjects.CO_MediaFront;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.example.news12volleydownloader.customobjects.CO_TickerItem;
import com.example.news12volleydownloader.customobjects.CO_Twitter;
import com.example.news12volleydownloader.customobjects.CO_UAItem;
import com.example.news12volleydownloader.customobjects.CO_WeatherPage;
import com.example.news12volleydownloader.customobjects.CO_iSend;
import com.example.news12volleydownloader.imagedownloader.CustomImageRequest;
import com.example.news12volleydownloader.imagedownloader.RequestQueueSingleton;
import com.example.news12volleydownloader.sortfunctions.PSDMSortArticle;
import com.example.news12volleydownloader.sortfunctions.PSDMSortPhotos;
import com.sollario.phone.news12.activities.AlertWebActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.components.AudioService;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.PageCacheManager;
import com.sollario.phone.news12.twitter.TwitterFeed;
import com.sentinelbd.news12.R;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Logger;
import com.urbanairship.UAirship;
import com.visualon.OSMPBasePlayer.voOSBasePlayer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import twitter4j.Twitter;

public class News12Application extends Application
{
	/**
	 * Name of the per-user SharedPreferences store. It is static, so every instance and callback
	 * sees one value. The push ready callback fills it in as the base preference name, a colon and
	 * the stored previous user ID. Until then, anything that reads preferences or saves followed
	 * articles uses the initial value.
	 */
	public static String mSharedPreferencesName = "";
	
	public CO_WeatherPage _weatherPage;
	/**
	 * Three on/off flags, one for each overlay index from 0 to 2. Any index outside that range
	 * throws.
	 */
	public boolean[] _overlaysChecked = new boolean[3];
	public String _region;
	public String _regionAB;
	public String _mapAlertLayerChecked = "";
	public String _mapLayerChecked = "";
	public boolean isInitialized = false;
	public ArrayList<CO_TickerItem> _tickerItems;
	public CO_Alerts _alertItems;
	public CO_iSend _iSend;
	/**
	 * Set in onCreate: true unless the device manufacturer name contains "amazon", checked in
	 * lower case.
	 */
	public boolean isGoogle = true;
	public boolean preLogin = true;
	public boolean isWeatherFT = true;
	public CO_MediaFront _frontPhotos;
	public Boolean isWeatherInPast = null;
	public boolean isInTraffic = false;
	public Twitter _twit;
	public String mNewNumber = "";
	public CO_Twitter _myTwitterFeed;
	public ArrayList<TwitterFeed> _timeLineFeed;
	private Intent serviceIntent;
	
	public ArrayList<CO_MediaItem> _features;
	public boolean wasBackgrounded = false;
	public int mWebViewBackgroundColor = -1;
	public int mCustomView = -1;
	public ArrayList<CO_NavigationItem> _navigationItems;
	public ArrayList<CO_SectionFront> _sectionFronts;
	public int _selectedSectionFront;
	public ArrayList<String> _sectionFrontURLs;
	
	public int weatherScreen = -1;
	
	/**
	 * Key/value pairs loaded from the bundled airshipconfig.properties asset and fed into the push
	 * options.
	 */
	public Properties mUrbanAirshipProp;
	public ArrayList<CO_UAItem> mUrbanTags;
	
	public voOSBasePlayer mLivePlayer;
	public Bundle mVideoState;
	public CO_MediaItem mMediaItem;

	public boolean destroyMap = false;
	public boolean mDeepActivated = false;
	public boolean mDeepAlive = false;
	public boolean mLandingPageActive = false;
	/**
	 * Last error reported by endDeepDownload. It is only overwritten when a later error arrives,
	 * never cleared here.
	 */
	public DownloaderException mDeepError;
	public Uri mLandingPage;
	public Listeners.headerServiceWatcher mHeaderServiceWatcher;
	
	public Listeners.DeepLinkMainListener mDeepLinkMainListener;
	/**
	 * The fields from here to mDeepSubSection hold what openDeepLinkSegment resolved for the last
	 * deep link. Each branch fills only its own fields, so values from an earlier link can remain
	 * in the others.
	 */
	public CO_HeadlinesItem mDeepHeader;
	public CO_MediaItem mDeepMedia;
	public CO_StoryItem mDeepStory;
	public CO_ImageGalleryAlbum mDeepImageG;
	public String mDeepSection;
	public String mDeepSubSection;

	/**
	 * Holds only the most recently started deep-link fetch thread. Starting a new one drops the
	 * reference to the previous thread.
	 */
	protected Thread mLoadThread;
	public MainActivity _mainActivity;
	public String _prevAlerts;
	
	/**
	 * Request code used when onOpenAlert starts AlertWebActivity for a result.
	 */
	public static final int REFRESH_KILL = 5891;
	
	/**
	 * Maps each pending image listener to {ImageView, url}. The listener finds its own target by
	 * looking itself up, and the entry is removed on response or error.
	 */
	public HashMap<Response.Listener<Bitmap>,Object[]> imageUrls;
	/**
	 * Same as imageUrls for the callback variant of loadImage, with a third slot holding the
	 * Listeners.onImageLoaded callback.
	 */
	public HashMap<Response.Listener<Bitmap>,Object[]> imageUrls2;
	
	public ArrayList<CO_HeadlinesItem> mFollowedItems;

	protected Thread mAudioLoadThread;
	
	public PageCacheManager pageCacheManager;
	
	/**
	 * Marks the application as initialized. Nothing in this class resets the flag.
	 */
	public void appReady()
	{
		this.isInitialized = true;
	}
	
	@Override
	protected void attachBaseContext(Context base)
	{
	    super.attachBaseContext(base);
	    // MultiDex has to be installed here, before onCreate, so that classes in the secondary dex
	    // files can be loaded by later code.
	    MultiDex.install(this);
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		// The whole setup runs in one try block. An exception in any step skips the steps after
		// it, including push setup, and is only printed.
		try
		{
			this.isGoogle = true;
			if(Build.MANUFACTURER.toLowerCase(Locale.US).contains("amazon"))
			{
				this.isGoogle = false;
			}
			
			serviceIntent = new Intent(this, AudioService.class);
			// Reads and caches the audio-pressed preference. This runs before the push callback
			// has set mSharedPreferencesName, so it reads the store named by the initial value.
			getHasAlreadyPlayed();
			imageUrls = new HashMap<Response.Listener<Bitmap>,Object[]>();
			imageUrls2 = new HashMap<Response.Listener<Bitmap>,Object[]>();
			
			pageCacheManager = new PageCacheManager(this);
			
			// Boolean.parseBoolean is true only for the text "true" in any letter case, so any
			// other resource value leaves comScore unconfigured.
			if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
			{
				comScore.setAppContext(this.getApplicationContext());
				comScore.setCustomerC2(getResources().getString(R.string.comscore_customerc2));
				comScore.setPublisherSecret(getResources().getString(R.string.comscore_publishersecret));
			}
			
			mFollowedItems = new ArrayList<CO_HeadlinesItem>();
			this.initUrbanAirShip();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Loads the push configuration and calls UAirship.takeOff. Push, notifications, tag
	 * registration and alias are switched on or off later in the ready callback, based on the
	 * user's stored "pushActivated" preference.
	 */
	protected void initUrbanAirShip() 
	{
		this.mUrbanAirshipProp = new Properties();
		InputStream in = null;
		try
		{
			in = getResources().getAssets().open("airshipconfig.properties");
			// If the asset cannot be opened or read, the properties stay empty. Every getProperty
			// call below then yields null for its option.
			this.mUrbanAirshipProp.load(in);
		}
		catch (IOException ex) 
		{
			ex.printStackTrace();
		}
		finally
		{
			if (in != null) 
			{
				try
				{
					in.close();
				}
				catch (IOException e) 
				{
					e.printStackTrace();
				}
			}
		}		
		
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(this);
		options.developmentAppKey = this.mUrbanAirshipProp.getProperty("developmentAppKey");
		options.developmentAppSecret = this.mUrbanAirshipProp.getProperty("developmentAppSecret");
		
		options.productionAppKey = this.mUrbanAirshipProp.getProperty("productionAppKey");
		options.productionAppSecret = this.mUrbanAirshipProp.getProperty("productionAppSecret"); 
		options.gcmSender = this.mUrbanAirshipProp.getProperty("gcmSender");
		options.inProduction = true;
		
		UAirship.takeOff(this, options,
		
		    new UAirship.OnReadyCallback() 
		    {
	            @Override
	            public void onAirshipReady(UAirship airship) 
	            {
	            	try
	            	{
	            		// Only derives the name when it is still empty, so a name already set
	            		// elsewhere is kept. If no previous user ID is stored, the name stays
	            		// unchanged.
	            		if(mSharedPreferencesName.equals(""))
	            		{
	            			SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_name), 0);
							if(sp.contains(getString(R.string.pref_prev_userid)))
							{
								String userID = sp.getString(getString(R.string.pref_prev_userid), "");
								mSharedPreferencesName = getString(R.string.shared_pref_name) + ":"+ userID;
							}
	            		}
	            		
	            		Log.e("News12Push","mSharedPreferenceName: " +  mSharedPreferencesName);
	            		// Kept in the mUserPrefs field so other code can reach the same per-user
	            		// store.
	            		mUserPrefs = getSharedPreferences(mSharedPreferencesName, 0);
	            		if(mUserPrefs.contains("pushActivated"))
	            		{
	            			String activated = mUserPrefs.getString("pushActivated", null);
	            			// Only the exact string "1" enables push. Any other stored value takes
	            			// the disabling branch.
	            			if(activated.equals("1"))
	            			{
		            			airship.getPushManager().setPushEnabled(true);
		                	    airship.getPushManager().setUserNotificationsEnabled(true);
		                	    airship.getPushManager().setChannelTagRegistrationEnabled(true);
		                	    
		                	    // Alias is the stored previous username, an underscore, then the
		                	    // device model. If no username is stored, the first part is the
		                	    // text "null".
		                	    String alias = mUserPrefs.getString(getString(R.string.pref_prev_username), null) + "_" + android.os.Build.MODEL;
		                	    airship.getPushManager().setAlias(alias);
	            			}
	            			else
	            			{
	            				Log.d("News12Push","Alerts have been disabled for push");
		            			airship.getPushManager().setUserNotificationsEnabled(false);
		            			airship.getPushManager().setPushEnabled(false);
		            			airship.getPushManager().setChannelTagRegistrationEnabled(false);
		            			airship.getPushManager().setAlias(null);
	            			}
	            		}
	            		else
	            		{
	            			// No stored choice is treated the same as an explicit opt-out:
	            			// everything is disabled and the alias is cleared.
	            			Log.d("News12Push","No UserPrefs Have Been Set for push");
	            			airship.getPushManager().setUserNotificationsEnabled(false);
	            			airship.getPushManager().setPushEnabled(false);
	            			airship.getPushManager().setChannelTagRegistrationEnabled(false);
	            			airship.getPushManager().setAlias(null);
	            		}
	            	    
	            	    String channelID  = airship.getPushManager().getChannelId();
	            	    Logger.info("My Application Channel ID: " + channelID);
	            	    Log.e("News12Push","ChannelID: " + channelID);
	            	}
	            	catch(Exception e)
	            	{
	            		e.printStackTrace();
	            	}
	            }
		    }
		);		
	}
	
	/**
	 * Serializes the whole mFollowedItems list into a private file whose name includes
	 * mSharedPreferencesName, so each user has a separate file. Each save replaces the file. If
	 * any list element is not Serializable, writeObject throws, and the exception is caught and
	 * printed.
	 */
	public void saveFollowedArticles()
	{
		FileOutputStream fos = null;
		try
		{
			fos = this.getApplicationContext().openFileOutput(StaticUtils.FOLLOWEDARTICLES + "_" + mSharedPreferencesName + ".bodge", Context.MODE_PRIVATE);
			ObjectOutputStream os = new ObjectOutputStream(fos);
			os.writeObject(mFollowedItems);
			os.close();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(fos != null)
			{
				try
				{
					fos.close();
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Returns a fixed 0 and does not inspect mFollowedItems.
	 */
	public int newFollowedArticlesCount()
	{
		return 0;
	}
	
	/**
	 * Compares the count from newFollowedArticlesCount with the count stored under "followOldCnt"
	 * in the per-user preferences. It reports true only if the new count is larger, then stores
	 * the new count. So a second call right after a true result returns false until the count
	 * grows again.
	 */
	public boolean hasNewFollowedArticles()
	{
		boolean isNew = false;
		try
		{
			SharedPreferences sharedPrefs = this.getSharedPreferences(mSharedPreferencesName, MODE_PRIVATE);
			int followOldCnt = sharedPrefs.getInt("followOldCnt", 0);

			int followNewCnt = this.newFollowedArticlesCount();
			Log.e("News12Follow","followOldCnt: " + followOldCnt + " & followNewCnt: " + followNewCnt);
			if(this.newFollowedArticlesCount() > followOldCnt)
			{
				isNew = true;
			}
			SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
			prefsEditor.putInt("followOldCnt", this.newFollowedArticlesCount());
			prefsEditor.commit();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return isNew;
	}
	
	/**
	 * Replaces both lists and rebuilds _sectionFrontURLs from scratch, so the URL list always
	 * matches the latest navigation items.
	 */
	public void updateData(ArrayList<CO_NavigationItem> navItems, ArrayList<CO_SectionFront> sectionFronts)
	{
		_navigationItems = navItems;
		_sectionFronts = sectionFronts;
		_sectionFrontURLs = new ArrayList<String>();
		updateSectionFrontURLs();
	}
	
	/**
	 * Turns the offset in a time string into a US zone abbreviation. Because the loop overwrites
	 * the result, the last "-NN" or "+NN" match is used. The first '0' is then removed and the
	 * digit after the sign is read. Example: "10:00:00-04:00" gives "-04", then "-4", then -4,
	 * which is "EDT" when isDLS is true and "GMT" otherwise. Offsets not listed in a switch,
	 * including any positive one, give "GMT". If no offset is found, charAt throws and "" is
	 * returned.
	 */
	public static String getTimeZone(String time, boolean isDLS)
	{
		String timeZone = "";
		try
		{
			Pattern pattern = Pattern.compile("-[0-9]{2}|\\+[0-9]{2}");
			Matcher matcher;
			
			matcher = pattern.matcher(time);
			while(matcher.find())
			{
				timeZone = matcher.group().replaceFirst("[0]", "");
			}
			
			int tzCheck = Integer.parseInt(""+timeZone.charAt(1));
			if (timeZone.charAt(0) == '-') 
			{
				tzCheck = -tzCheck;
			}
			
			Log.e("News12Time", "is daylight savings: " + isDLS);
			if (!isDLS) 
			{
				switch(tzCheck)
				{
					case -5 : 
						timeZone = "EST";
						break;
					case -6 : 
						timeZone = "CST";
						break;
					case -7 : 
						timeZone = "MST";
						break;
					case -8 : 
						timeZone = "PST";
						break;
					default: 
						timeZone = "GMT";
						break;
				}
			}
			else 
			{
				switch(tzCheck)
				{
					case -4 : 
						timeZone = "EDT";
						break;
					case -5 : 
						timeZone = "CDT";
						break;
					case -6 : 
						timeZone = "MDT";
						break;
					case -7 : 
						timeZone = "PDT";
						break;
					default: 
						timeZone = "GMT";
						break;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return timeZone;
	}
	
	public void setISend(CO_iSend isend)
	{
		_iSend = isend;
	}
	
	public void setAlerts(CO_Alerts alerts)
	{
		_alertItems = alerts;
	}
	
	/**
	 * Opens the first weather alert in AlertWebActivity, but only when its link contains "webview"
	 * and MainActivity is registered. An empty alert list or missing data throws inside the try
	 * and is silently ignored.
	 */
	public void onOpenAlert()
	{
		try
		{
			String url = ((CO_GenericAlertItem)_alertItems.weatheralerts.get(0).content).link;
			if(url.contains("webview"))
			{
				if(_mainActivity != null)
				{
					// The real address is URL-encoded after the "=" of the webview link
					url = Uri.decode(url.substring(url.indexOf("=") + 1));
					
					// The decoded address goes in under "web_link" inside a bundle stored as the
					// "args" extra. hasOpenedNewActivity is set before the start so MainActivity
					// knows the next pause comes from its own navigation.
					Bundle bun = new Bundle();
					
					bun.putString("web_link", url);
					_mainActivity.hasOpenedNewActivity = true;
					Intent fc = new Intent(_mainActivity, AlertWebActivity.class);
					fc.putExtra("args", bun);
					_mainActivity.startActivityForResult(fc, REFRESH_KILL);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
	}
	
	/**
	 * For items with subsections, it adds subsection links in order and stops at the first one
	 * whose swipe is not "yes". For example, swipe values yes, yes, no, yes add only the first two
	 * links. Items without subsections add their own link when swipe is "yes". Must run after
	 * _sectionFrontURLs is created, as updateData does.
	 */
	private void updateSectionFrontURLs()
	{
		for(CO_NavigationItem navi : _navigationItems)
		{
			if(navi._subsections.size() > 0)
			{
				for(CO_NavigationItem sub : navi._subsections)
				{
					if(sub._swipe.equals("yes"))
					{
						_sectionFrontURLs.add(sub._link);
					}
					else
					{
						break;
					}
				}
			}
			else
			{
				if(navi._swipe.equals("yes"))
				{
					_sectionFrontURLs.add(navi._link);
				}
			}
		}
	}
	
	/**
	 * Turns a deep link such as /sectionfront/news/local into content. Every path segment is
	 * checked against the known kinds, and each match uses segments.get(1) as its link or id. That
	 * example sets mDeepSection "news" and mDeepSubSection "local". Article, photolist and
	 * photogallery are fetched on a new thread. Video, web and section links finish at once. A
	 * missing second segment throws, and the outer catch reports it as an OTHER error.
	 */
	public void openDeepLinkSegment(Context context, Uri deepLink, boolean isTaskRoot, final Listeners.DeepLinkListener deepLinkListener)
	{
		try
		{
			final List<String> segments = deepLink.getPathSegments();
			if(segments != null)
			{
				// The content type segment is followed by the link of the content to open
				for(String segment : segments)
				{
					if(segment.equals("article") || segment.equals("videoarticle"))
					{
						final String url = segments.get(1);
						mLoadThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								PSDMFeedManager.getBasicFeed(url, new PSDMFeedManager.PSDMFeedListener()
								{
									@Override
									public void onSuccess(Object result)
									{
										try
										{
											PSDMSortArticle parser = new PSDMSortArticle();
											// The parsed story is written to the shared fields
											// before endDeepDownload runs, so listeners can read
											// mDeepStory and mDeepHeader when notified.
											mDeepStory = parser.parseArticleData((String)result, null);
											mDeepHeader = new CO_HeadlinesItem();
											mDeepHeader.title = mDeepStory.headline;
											mDeepHeader.link = url;
											mDeepHeader.sectionName = mDeepStory.category;
											mDeepHeader.shareLink = mDeepStory.shareLink;
											mDeepHeader.content_type = mDeepStory.content_type;
											mDeepHeader.duration = mDeepStory.duration;
											mDeepHeader.image = mDeepStory.image;
											mDeepHeader.video = mDeepStory.related_video;
											endDeepDownload(mDeepStory, deepLinkListener, null);
										}
										catch(Exception e)
										{
											// Parse failures are wrapped as an OTHER
											// DownloaderException so listeners always get a
											// DownloaderException, whether a fetch or a parse
											// failed.
											DownloaderException error = new DownloaderException();
											error.mError = DownloaderException.ERROR.OTHER;
											error.mException = e;
											endDeepDownload(null, deepLinkListener, error);
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(DownloaderException exception)
									{
										endDeepDownload(null, deepLinkListener, exception);
									}

									@Override
									public void onCancelled()
									{
									}
								});
							}
						});
						mLoadThread.start();
					}
					else if(segment.equals("photolist"))
					{
						final String url = segments.get(1);
						mLoadThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								PSDMFeedManager.getBasicFeed(url, new PSDMFeedManager.PSDMFeedListener()
								{
									@Override
									public void onSuccess(Object result)
									{
										try
										{
											PSDMSortPhotos parser = new PSDMSortPhotos();
											// Photo list data is parsed as JSON into an album, and
											// its content type is forced to "photolist" so the
											// header copies that type.
											mDeepStory = parser.parsePhotoAlbumData(new JSONObject((String)result));
											mDeepStory.content_type = "photolist";
											mDeepHeader = new CO_HeadlinesItem();
											// The cast holds because parsePhotoAlbumData's result
											// is read here as a CO_ImageGalleryAlbum. If it is not
											// one, the ClassCastException goes to the catch below.
											mDeepHeader.title = ((CO_ImageGalleryAlbum)mDeepStory).name;
											mDeepHeader.link = url;
											mDeepHeader.sectionName = mDeepStory.category;
											mDeepHeader.shareLink = mDeepStory.shareLink;
											mDeepHeader.content_type = mDeepStory.content_type;
											mDeepHeader.duration = mDeepStory.duration;
											mDeepHeader.image = mDeepStory.image;
											mDeepHeader.video = mDeepStory.related_video;
											endDeepDownload(mDeepStory, deepLinkListener, null);
										}
										catch(Exception e)
										{
											DownloaderException error = new DownloaderException();
											error.mError = DownloaderException.ERROR.OTHER;
											error.mException = e;
											endDeepDownload(null, deepLinkListener, error);
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(DownloaderException exception)
									{
										endDeepDownload(null, deepLinkListener, exception);
									}

									@Override
									public void onCancelled()
									{
									}
								});
							}
						});
						mLoadThread.start();
					}
					else if(segment.equals("photogallery"))
					{
						final String url = segments.get(1);
						mLoadThread = new Thread(new Runnable()
						{
							@Override
							public void run()
							{
								PSDMMediaFeedManager mediaFM = new PSDMMediaFeedManager(News12Application.this);
								mediaFM.getMediaAlbumFeed(url, new PSDMFeedManager.PSDMFeedListener()
								{
									@Override
									public void onSuccess(Object result)
									{
										try
										{
											// A result that is not a CO_ImageGalleryAlbum throws
											// ClassCastException and is reported as an OTHER
											// error.
											mDeepImageG = (CO_ImageGalleryAlbum)result;
											endDeepDownload(mDeepImageG, deepLinkListener, null);
										}
										catch(Exception e)
										{
											DownloaderException error = new DownloaderException();
											error.mError = DownloaderException.ERROR.OTHER;
											error.mException = e;
											endDeepDownload(null, deepLinkListener, error);
											e.printStackTrace();
										}
									}

									@Override
									public void onFailure(DownloaderException exception)
									{
										endDeepDownload(null, deepLinkListener, exception);
									}

									@Override
									public void onCancelled()
									{
									}
								});
							}
						});
						mLoadThread.start();
					}
					else if(segment.equals("video"))
					{
						// Video links need no download. The raw segment becomes the media link and
						// the segment name becomes its content type.
						mDeepMedia = new CO_MediaItem();
						mDeepMedia.link = segments.get(1);
						mDeepMedia.content_type = segment;
						endDeepDownload(mDeepMedia, deepLinkListener, null);
					}
					else if(segment.equals("weblink") || segment.equals("webview") || segment.equals("webpage")
							|| segment.equals("poll") || segment.equals("quiz"))
					{
						mDeepMedia = new CO_MediaItem();
						mDeepMedia.link = segments.get(1);
						mDeepMedia.content_type = segment;
						endDeepDownload(mDeepMedia, deepLinkListener, null);
					}
					else if(segment.equals("sectionfront"))
					{
						mDeepSection = segments.get(1);
						// The subsection is optional and is read only when a third segment exists.
						mDeepSubSection = segments.size() > 2 ? segments.get(2) : null;
						endDeepDownload(mDeepSection, deepLinkListener, null);
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			DownloaderException error = new DownloaderException();
			error.mError = DownloaderException.ERROR.OTHER;
			error.mException = e;
			endDeepDownload(null, deepLinkListener, error);
		}
	}
	
	/**
	 * Common completion path for every deep-link outcome. A result or an error clears
	 * mDeepActivated. The per-call listener is always told it is done, and an error is kept in
	 * mDeepError. The main listener gets the error, or null on success. For fetched kinds this
	 * runs on whatever thread delivers the feed result, not necessarily the main thread.
	 */
	private void endDeepDownload(Object object, Listeners.DeepLinkListener deepLinkListener, DownloaderException error)
	{
		try
		{
			if(object != null)
			{
				mDeepActivated = false;
			}
			if(deepLinkListener != null)
			{
				deepLinkListener.doneWithDeepLink();
			}
			if(error != null)
			{
				mDeepActivated = false;
				mDeepError = error;
			}
			if(mDeepLinkMainListener != null)
			{
				mDeepLinkMainListener.deepLinkFinished(error);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Starts an asynchronous login and forwards each of the four outcomes to dialogListener when
	 * it is not null. It returns the PSDMLogin that was started, or null if creating it or sending
	 * the request threw.
	 */
	public PSDMLogin logIn(String username, String password, final PSDMLogin.PSDMLoginListener dialogListener)
	{
		PSDMLogin login = null;
	    try
	    {
	    	login = new PSDMLogin();
	    	login.requestLogin(this, username, password, new PSDMLogin.PSDMLoginListener() 
			{
				@Override
		        public void onLoginSuccess(String token, CO_LoginObject loginObject) 
		        {
		           if(dialogListener != null)
		           {
		        	   dialogListener.onLoginSuccess(token,loginObject);
		           }
		        }

		        @Override
		        public void onLoginFailure(String message) 
		        {
		        	if(dialogListener != null)
		        	{
		        		dialogListener.onLoginFailure(message);
		        	}
		        }
		        
		        @Override
		        public void onConnectionFailure(DownloaderException ex)
		        {
		        	if(dialogListener != null)
		        	{
		        		dialogListener.onConnectionFailure(ex);
		        	}
		        }

				@Override
				public void onCanceled()
				{
					if(dialogListener != null)
		        	{
		        		dialogListener.onCanceled();
		        	}
				}
		    });	    	
	    } 
	    catch (Exception e) 
	    {		  
	    	e.printStackTrace();
	    	login = null;
	    }	
	    
	    return login;
	}
	
	/**
	 * Returns the weather link at the index of _region in region_names, matched ignoring case.
	 * When several names match, the last one wins. An unknown region gives "".
	 */
	public String setupRegionWeatherLink()
	{
		String regionLink = "";
		try
		{
			String[] regions = getResources().getStringArray(R.array.region_names);
			String[] regionLinks = getResources().getStringArray(R.array.region_weatherlinks);
			
			int cnt = -1;
			for(int i = 0; i < regions.length; i++)
			{
				if(regions[i].equalsIgnoreCase(_region))
				{
					cnt = i;
				}
			}
			
			if(cnt != -1)
			{
				regionLink = regionLinks[cnt];
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return regionLink;
	}
	
	public void setupRegionAbbreviation()
	{
		String[] regionNames = getResources().getStringArray(R.array.region_abbrev);
		// indexOf is case-sensitive and returns -1 for an unknown region. The array access then
		// throws inside the try, and _regionAB keeps its previous value.
		int defaultIndex = Arrays.asList(getResources().getStringArray(R.array.region_names)).indexOf(_region);
		try
		{
			_regionAB = regionNames[defaultIndex];
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Same lookup as setupRegionWeatherLink but case-sensitive, returning the region's zip code,
	 * or "" when _region is not found.
	 */
	public String setupRegionZipCode()
	{
		String regionZipCode = "";
		try
		{
			String[] regions = getResources().getStringArray(R.array.region_names);
			String[] zipCodes = getResources().getStringArray(R.array.region_zipcodes);
			
			int cnt = -1;
			for(int i = 0; i < regions.length; i++)
			{
				if(regions[i].equals(_region))
				{
					cnt = i;
				}
			}
			
			if(cnt != -1)
			{
				regionZipCode = zipCodes[cnt];
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		
		return regionZipCode;
	}
	
	/**
	 * Uses the given region instead of _region and stops at the first match. Without a match it
	 * returns the hard-coded default zip code.
	 */
	public String setupDefaultRegionZipCode(String region)
	{
		String regionZipCode = "11751";
		try
		{
			String[] regions = getResources().getStringArray(R.array.region_names);
			String[] zipCodes = getResources().getStringArray(R.array.region_zipcodes);
			
			int cnt = -1;
			for(int i = 0; i < regions.length; i++)
			{
				if(regions[i].equals(region))
				{
					cnt = i;
					break;
				}
			}
			
			if(cnt != -1)
			{
				regionZipCode = zipCodes[cnt];
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return regionZipCode;
	}
	
	/**
	 * Finds the position of the numeric region id in region_identifers. That position indexes the
	 * parallel region arrays, and the last match wins. A missing id returns 4, and a non-numeric
	 * region throws NumberFormatException, which is caught and also returns 4.
	 */
	public int setPersonalRegion(String region)
	{
		int index = 4;
		try
		{
			getResources().getStringArray(R.array.region_names);
			int[] regionIds = getResources().getIntArray(R.array.region_identifers);
			
			int cnt = -1;
			for(int i = 0; i < regionIds.length; i++)
			{
				if(regionIds[i] == Integer.parseInt(region))
				{
					cnt = i;
				}
			}
			
			if(cnt != -1)
			{
				index = cnt;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return index;
	}
	
	/**
	 * Same case-insensitive lookup, returning the weather city for _region, or "" when it is not
	 * found.
	 */
	public String setupRegionWeatherCity()
	{
		String weatherCity = "";
		try
		{
			String[] regions = getResources().getStringArray(R.array.region_names);
			String[] weatherCities = getResources().getStringArray(R.array.region_weathercities);

			int cnt = -1;
			for(int i = 0; i < regions.length; i++)
			{
				if(regions[i].equalsIgnoreCase(_region))
				{
					cnt = i;
				}
			}
			
			if(cnt != -1)
			{
				weatherCity = weatherCities[cnt];
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}		
		return weatherCity;
	}
	
	/**
	 * Loads url into iv through the shared request queue. The view is tagged with url, so when the
	 * response arrives the bitmap is applied only if the view still has that tag, which skips
	 * stale results on reused views. The listener finds its view by looking itself up in
	 * imageUrls, and the entry is removed on response or error.
	 */
	public void loadImage(ImageView iv, String url)
	{
		try
		{
			final Response.Listener<Bitmap> listen = new Response.Listener<Bitmap>()
			{
	
				@Override
				public void onResponse(final Bitmap response) 
				{	
					final Object[] packet = imageUrls.get(this);
					final ImageView imageView = (ImageView)packet[0];
					final String imageUrl = (String)packet[1];
					if(imageView.getContext() != null)
					{
						final String current =(String) imageView.getTag(R.id.imgdownload_id);
						if(current.equals(imageUrl))
						{
							// View methods must run on the main thread, so the bitmap is set
							// directly only there and is otherwise posted to the view.
							boolean mainThread = Looper.getMainLooper().equals(Looper.myLooper());
							if(mainThread)
							{
								imageView.setImageBitmap(response); 
							}
							else
							{
								imageView.post(new Runnable()
								{
		
									@Override
									public void run()
									{
										imageView.setImageBitmap(response);
									}
								});
							}
						}
					}
					imageUrls.remove(this);
				}
			};
			// The tag has to be set before the request is queued so the response check compares
			// against the latest URL for this view.
			iv.setTag(R.id.imgdownload_id,url);
			
			Object[] packet = new Object[2];
			packet[0] = iv;
			packet[1] = url;
			imageUrls.put(listen, packet);
			
			String dateFormat = getResources().getString(R.string.new12_volley_dateformat);
			
			final CustomImageRequest request = new CustomImageRequest(url, listen, 0, 0, dateFormat, null, new Response.ErrorListener() 
			{ 
		        @Override 
		        public void onErrorResponse(VolleyError error) 
		        {
		            Log.e("News12Image", "Error: " + error.getMessage());
		            imageUrls.remove(listen);
		        }
		    }); 
			
			RequestQueueSingleton.getInstance().addToRequestQueue(request);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Works like the two-argument loadImage but does not set the bitmap itself. It passes the
	 * bitmap to imageDone on the main thread, so the caller decides how to show it. The response
	 * is also cached in the queue's cache.
	 */
	public void loadImage(ImageView iv, String url, final Listeners.onImageLoaded imageDone)
	{
		try
		{
			final Response.Listener<Bitmap> listen = new Response.Listener<Bitmap>()
			{
	
				@Override
				public void onResponse(final Bitmap response) 
				{	
					final Object[] packet = imageUrls2.get(this);
					final ImageView imageView = (ImageView)packet[0];
					final String imageUrl = (String)packet[1];
					final Listeners.onImageLoaded imageDone = (Listeners.onImageLoaded)packet[2];
					
					if(imageView.getContext() != null)
					{
						final String current = (String)imageView.getTag(R.id.imgdownload_id);
						if(current.equals(imageUrl))
						{
							boolean mainThread = Looper.getMainLooper().equals(Looper.myLooper());
							if(mainThread)
							{
								if(imageDone != null)
								{
									imageDone.imageLoaded(response);
								}
							}
							else
							{
								imageView.post(new Runnable()
								{
		
									@Override
									public void run()
									{
										 if(imageDone != null)
										 {
											 imageDone.imageLoaded(response);
										 }
									}
								});
							}
						}
					}

					imageUrls2.remove(this);
				}
			};
			iv.setTag(R.id.imgdownload_id,url);
			
			Object[] packet = new Object[3];
			packet[0] = iv;
			packet[1] = url;
			packet[2] = imageDone;
			imageUrls2.put(listen, packet);
			
			String dateFormat = getResources().getString(R.string.new12_volley_dateformat);
			
			CustomImageRequest request = new CustomImageRequest(url, listen, 0, 0, dateFormat, null, new Response.ErrorListener() 
			{ 
		        @Override 
		        public void onErrorResponse(VolleyError error) 
		        {
		            Log.e("News12Image", "Error: " + error.getMessage());
		            imageUrls2.remove(listen);
		        }
		    }); 
			
	        // Stores each entry the request hands back under its key in the queue's own cache, so
	        // later requests for the same key can be served from it.
	        request.cacheListener = new CustomImageRequest.CacheListener()
			{
				@Override
				public void cacheEntry(Cache.Entry entry, String key)
				{
					if(entry != null)
					{
						
						RequestQueueSingleton.getInstance().getRequestQueue().getCache().put(key,entry);
					}
				}
			};
			
			request.setShouldCache(true);
			RequestQueueSingleton.getInstance().addToRequestQueue(request);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing unless currentCarPlayLink is set. The first call starts AudioService on a
	 * background thread with the link as the "sentAudioLink" extra. Later calls only broadcast
	 * "resumeAudioService", until stopAudioService resets audioInitialised.
	 */
	public void startAudio()
	{
		Log.d("News12Audio", "carplay link: "+ currentCarPlayLink);
		if(!currentCarPlayLink.equals(""))
		{
			_audioStreamerPlaying = true;
			if(!audioInitialised)
			{

				mAudioLoadThread = new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						serviceIntent.putExtra("sentAudioLink", currentCarPlayLink);
						try{
							startService(serviceIntent);
						}catch(Exception e){
							e.printStackTrace();
							// A failure to start the service is shown as a long toast. The toast
							// is posted to the main looper because this runs on the loader thread.
							final String msg = e.getClass().getName() + " " +e.getMessage();
							new Handler(Looper.getMainLooper()).post(new Runnable()
							{
								@Override
								public void run()
								{
									Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				});

				mAudioLoadThread.start();	
				// This is set right after the thread starts, not when the service is running, so a
				// second call made immediately after sends the resume broadcast.
				audioInitialised = true;
			}
			else
			{
				Intent intent = new Intent("resumeAudioService");
				sendBroadcast(intent);
			}
		}
	}
	
	/**
	 * Pauses by broadcast and clears the playing flag, but leaves the service running and
	 * audioInitialised set.
	 */
	public void stopAudio()
	{
		_audioStreamerPlaying = false;
        Intent intent = new Intent("pauseAudioService");
        sendBroadcast(intent);
	}
	
	/**
	 * Stops the service only if startAudio started it. Resetting audioInitialised makes the next
	 * startAudio start the service again.
	 */
	public void stopAudioService()
	{
		if(audioInitialised)
		{
			_audioStreamerPlaying = false;
			audioInitialised = false;
			stopService(serviceIntent);
		}
	}
	
	public boolean getAudioStreamerPlaying()
	{
		return _audioStreamerPlaying;
	}
	
	/**
	 * Pauses the stream for video but restores the playing flag. getAudioStreamerPlaying still
	 * reports true, so callers can tell the audio should resume afterwards.
	 */
	public void audioWhilstVideoOpen()
	{
		if(getAudioStreamerPlaying())
		{
			 stopAudio();
			 _audioStreamerPlaying = true;
		}
	}
	
	/**
	 * Only a false value is re-read from preferences, so once true is found or set, it stays
	 * cached for the life of the process.
	 */
	public boolean getHasAlreadyPlayed()
	{
		if(!hasAudioBeenPressed)
		{
			SharedPreferences sharedPrefs = getSharedPreferences(mSharedPreferencesName, MODE_PRIVATE);
			hasAudioBeenPressed = sharedPrefs.getBoolean(getResources().getString(R.string.pref_key_audio_pressed), false);
		}
		
		return hasAudioBeenPressed;
	}
	
	/**
	 * Stores the flag under the per-user preference store in use at the time of the call.
	 */
	public void hasAlreadyPlayed()
	{
		SharedPreferences sharedPrefs = getSharedPreferences(mSharedPreferencesName, MODE_PRIVATE);
		sharedPrefs.edit().putBoolean(getResources().getString(R.string.pref_key_audio_pressed), true).commit();
		hasAudioBeenPressed = true;
	}
	
	private boolean _audioStreamerPlaying = false;
	private boolean hasAudioBeenPressed = false;
	private boolean audioInitialised = false;
	/**
	 * Stream address used by startAudio. While it stays "", startAudio does nothing.
	 */
	public String currentCarPlayLink = "";
	
	/**
	 * Returns SplashActivity. Code that needs the splash screen can ask the application for it
	 * instead of naming the class directly.
	 */
	public Class<?> getSplashClass()
	{
		return SplashActivity.class;
	}

	private String mPushAlerts = null;
	
	/**
	 * Assigned in the push ready callback, so it stays null until push setup completes.
	 */
	SharedPreferences mUserPrefs = null;
}
