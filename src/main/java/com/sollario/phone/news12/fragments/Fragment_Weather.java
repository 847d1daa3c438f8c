/*
 * Shows the weather screen: it reads a video item and a weather page from its arguments, fills the
 * location button from saved locations or a zip-code lookup, and hosts a weather map fragment in a
 * nested holder. When a new location comes back from the location manager, the saved list is
 * reloaded, a fresh weather page is downloaded and the map is rebuilt. A counter makes that
 * rebuild wait for the feed and, when back-stack entries were popped, also for the map's callback.
 * Page tracking runs on resume and after a reload, with the page name rewritten to end in the
 * selected location. The context button opens an overlays fragment, and back presses go to
 * whichever child sits in the holder.
 */
package com.sollario.phone.news12.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_LocationItem;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_WeatherPage;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.LocationManagerActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as the action bar's context-button listener, so the settings button and the auxiliary image
 * button both lead to contextButton.
 */
public class Fragment_Weather extends BaseFragment implements News12ActionBar.ActionBarContextButtonListener
{
	/**
	 * Base name of the private file that holds the serialized saved-location list; the
	 * shared-preferences name and a suffix are appended to it.
	 */
	private static final String KEY_WEATHERLOCATIONS = "weather_locations";
	public static final String MAIN_WEATHER = "main_weather";
	/**
	 * Tag looked up only in removeCurrentFragments; setupViews adds nothing under it.
	 */
	private static final String MAP_TAG = "map_tag";
	/**
	 * Tag of the map fragment that setupViews places in the holder, so that removeCurrentFragments
	 * can find and drop it before a rebuild.
	 */
	private static final String MAP_SCREEN_TAG = "map_screen_tag";
	/**
	 * Request code for the location manager activity; onActivityResult acts only on this code.
	 */
	private static final int LOCATION_POPUP = 12345;

	private TextView trafficWeatherLive;
	private ImageView auxiliaryButton;

	private ProgressDialog _spinnerDialog = null;
	private CO_WeatherPage _weatherFeed;
	private CO_NavigationItem _liveFeed;
	private CO_Omniture _omniData;

	private News12ActionBar _actionBar;

	protected ArrayList<CO_LocationItem> _savedLocations;
	/**
	 * Set by getLocationData to the last item in the saved list whose isSelected is true; if no
	 * item is marked, the earlier value is kept.
	 */
	protected CO_LocationItem _selectedLocation;

	/**
	 * Set when a new location was picked, so that the next onResume skips one page-tracking call
	 * and clears the flag.
	 */
	protected boolean mHasChangedLocation = false;
	/**
	 * Number of completions still needed before downloadSemiPhore rebuilds the map: 1 for the
	 * weather feed, plus 1 for the map callback when back-stack entries were popped.
	 */
	private int mLocationChangeSemiphore = 1;
	
	public String fromSpecialR = "";
	public int fromSpecialA = -1;

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);
	}

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// The action bar belongs to the activity layout, not to this fragment's view, so it is
		// looked up through getActivity.
		_actionBar = (News12ActionBar) getActivity().findViewById(R.id.action_bar);
		_actionBar.initalise(this.getActivity());
		_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.SETTINGS);
		_actionBar.setActionBarContextButtonListener(this);

		View v = inflater.inflate(R.layout.fragment_weather, container, false);
		return v;
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState)
	{
		// Both arguments must be present: a missing weather page makes the next line throw,
		// because this method has no catch.
		_liveFeed = (CO_NavigationItem) getArguments().getSerializable("videoItem");
		_weatherFeed = (CO_WeatherPage) getArguments().getSerializable("weatherItem");
		_omniData = _weatherFeed.omni;
		
		((MainActivity)this.getActivity()).showAdvert();

		// Location data has to be loaded here, before setupViews, because downloadWeather and
		// onOmnitureCheck later rely on _selectedLocation.
		getInitialLocation();

		setupViews();
	}

	private void setupViews()
	{
		// Called again from downloadSemiPhore after each reload, so the action bar is set up again
		// and the listener is registered once more.
		try{
			// Action Bar Setup
			this._actionBar.initalise(this.getActivity());
			this._actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.SETTINGS);
			this._actionBar.setActionBarContextButtonListener(this);

			// Live Video
			this.trafficWeatherLive = (TextView) getView().findViewById(R.id.weather_live_video_button);
			this.trafficWeatherLive.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					((MainActivity) getActivity()).hasOpenedNewActivity = true;
					((MainActivity) getActivity()).showSpinnerDialog();
					// Copies the link, title and tracking data of the navigation item into the
					// item type the video activity reads under the key liveItem.
					CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
					liveItem.video_url = _liveFeed._link;
					liveItem.title = _liveFeed._title;
					liveItem.omni = _liveFeed._omni;

					Bundle newBundle = new Bundle();
					newBundle.putSerializable("liveItem", liveItem);

					Intent intent = new Intent(getActivity(), Activity_Video.class);
					intent.putExtras(newBundle);
					getActivity().startActivity(intent);
				}
			});

			this.auxiliaryButton = (ImageView) getView().findViewById(R.id.weather_alt_settings_button);
			this.auxiliaryButton.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					_actionBar.setVisibility(View.VISIBLE);
					contextButton(v);
				}
			});

			FrameLayout fragmentHolder = (FrameLayout) getView().findViewById(R.id.weather_fragment_holder);
			FragmentManager fragMan = getActivity().getSupportFragmentManager();
			FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
			Fragment_Weather_Map mapFrag = new Fragment_Weather_Map();
			// Callback from the map fragment: it drops the current fragments and counts one
			// completion, so when it is the last one pending, downloadSemiPhore rebuilds the
			// screen.
			mapFrag.mMRR = new Listeners.AlertResponse() {
				
				@Override
				public void responseData(boolean wasSuccess) {
					try{
						removeCurrentFragments();
						mLocationChangeSemiphore--;
						downloadSemiPhore(false);
	
					}catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			};

			// The fragment's own argument bundle is reused, so putting the current _weatherFeed
			// back in means a rebuilt map gets the newest downloaded page.
			Bundle args = getArguments();
			args.putSerializable("weatherItem", _weatherFeed);
			args.putSerializable("omniData", _omniData);
			args.putString("sevenDays", _weatherFeed.forecast_detail_url);
			mapFrag.setArguments(args);
			// Replace rather than add, so each rebuild leaves one map fragment in the holder under
			// MAP_SCREEN_TAG.
			fragmentTransaction.replace(fragmentHolder.getId(), mapFrag, MAP_SCREEN_TAG);
			fragmentTransaction.commit();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void getInitialLocation()
	{
		try{
			final TextView locationButton = (TextView) getActivity().findViewById(R.id.weather_locations_button);
			ImageView locationDropDown = (ImageView) getActivity().findViewById(R.id.weather_locations_arrow);
			getLocationData();

			// The saved name is shown only when a list was loaded and one entry is marked
			// selected; otherwise the name comes from a lookup of the stored zip code, which
			// defaults to an empty string.
			if (this._savedLocations != null && this._selectedLocation != null) {
				locationButton.setText(this._selectedLocation.name);
			} else {
				// Look up the location item for the previously used zip code
				String zip = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName, 0).getString(getString(R.string.pref_prev_zipcode), "");
				PSDMFeedManager.getLocationFromZipCode(zip, new PSDMFeedManager.PSDMFeedListener()
				{
					@Override
					public void onSuccess(Object result)
					{
						@SuppressWarnings("unchecked")
						ArrayList<CO_LocationItem> items = (ArrayList<CO_LocationItem>) result;
						// An empty or null result leaves the button text unchanged; otherwise the
						// first match gives the name.
						if (items == null || items.isEmpty()) return;
						CO_LocationItem currentZip = items.get(0);
						locationButton.setText(currentZip.name);
					}

					@Override
					public void onFailure(DownloaderException exception)
					{
						if(getActivity() != null)
							News12ErrorHandler.handleVolleyError(getActivity(), exception);
					}

					@Override
					public void onCancelled() {}
				});
			}

			// One listener serves both the text button and the arrow, so tapping either opens the
			// location manager.
			View.OnClickListener locationListener = new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					onLocationClicked();
				}
			};

			locationButton.setOnClickListener(locationListener);
			locationDropDown.setOnClickListener(locationListener);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	private void getLocationData()
	{
		try{
			// The file is read only if it exists; when it does not, _savedLocations keeps whatever
			// it held before.
			File weatherLocFiles = getActivity().getFileStreamPath(KEY_WEATHERLOCATIONS + "_" + News12Application.mSharedPreferencesName + ".bodge");
			if (weatherLocFiles.exists()) 
			{
				FileInputStream fis = getActivity().openFileInput(KEY_WEATHERLOCATIONS + "_" + News12Application.mSharedPreferencesName + ".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					_savedLocations = (ArrayList<CO_LocationItem>) is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}

			// The loop does not stop at the first match, so when several items are marked
			// selected, the last one wins.
			for (CO_LocationItem loc : _savedLocations) 
			{
				Log.e("seiji", "LR: " + loc.printContentString());
				if (loc.isSelected) 
					_selectedLocation = loc;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void onLocationClicked()
	{
		try{
			((MainActivity) getActivity()).hasOpenedNewActivity = true;
			Intent intent = new Intent(getActivity(), LocationManagerActivity.class);
			// The activity, not this fragment, starts the request, so the result comes back to
			// this fragment only if the activity passes it on.
			getActivity().startActivityForResult(intent, LOCATION_POPUP);
			getActivity().overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		try{
			if (requestCode == LOCATION_POPUP) {
				// Result code 1 means a location was chosen: tracking is marked as handled, the
				// list is reloaded and a fresh download with tracking starts. Any other result
				// only reloads the list.
				if (resultCode == 1) 
				{
					mHasChangedLocation = true;
					mApplication.isWeatherFT = false;
					getLocationData();
					downloadWeather(true);
				} 
				else 
				{
					getLocationData();
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	public void downloadWeather(final boolean showOmniture)
	{
		try{
			showSpinnerDialog();

			// The count starts at 1 for the weather feed. Example: with 3 back-stack entries it
			// becomes 2, all 3 are popped, and the rebuild then waits for the feed and for the map
			// callback.
			mLocationChangeSemiphore = 1;
			int sizeL1 = getFragmentManager().getBackStackEntryCount();
			if(sizeL1 > 0)
			{
				mApplication.destroyMap = true;
				mLocationChangeSemiphore++;
				for (int i = 0; i < sizeL1; ++i)
					getFragmentManager().popBackStack();
			}

			// The download uses the id of the selected location, so getLocationData must have set
			// _selectedLocation before this call.
			PSDMFeedManager.getWeatherFeed(mApplication.setupRegionWeatherLink(), _selectedLocation.id, new PSDMFeedManager.PSDMFeedListener()
			{
				@Override
				public void onSuccess(Object result)
				{
					dismissSpinnerDialog();
					// The new page is stored both in the application and here, and its tracking
					// data replaces _omniData before the completion is counted.
					mApplication._weatherPage = (CO_WeatherPage)result;
					_weatherFeed = (CO_WeatherPage)result;
					_omniData = _weatherFeed.omni;
					
					mLocationChangeSemiphore--;
					
					Log.e("seiji", "getWeatherFeed - onSuccess!");
					downloadSemiPhore(showOmniture);
				}

				@Override
				public void onFailure(DownloaderException exception)
				{
					// A failure or cancel only hides the spinner; the counter is not decremented,
					// so the map is not rebuilt.
					dismissSpinnerDialog();
					if(getActivity() != null)
						News12ErrorHandler.handleVolleyError(getActivity(), exception);
				}

				@Override
				public void onCancelled()
				{
					dismissSpinnerDialog();
				}
			});
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void downloadSemiPhore(final boolean showOmniture)
	{
		try{
			// A positive count means some completion is still pending, so only a log line is
			// written; a rebuild happens at zero or below.
			if(mLocationChangeSemiphore > 0)
				Log.e("seiji", "SemiphoreStilOn!: " + showOmniture);
			else
			{
				if(showOmniture)
					onOmnitureCheck(_omniData);
				// Tracking runs first, then the old fragments go, the location button is refreshed
				// and the map is created again.
				removeCurrentFragments();
				getInitialLocation();
				setupViews();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	
	private void removeCurrentFragments()
	{
		try{
			// Each tag gets its own transaction, and a missing tag is skipped.
			Fragment frag = getFragmentManager().findFragmentByTag(MAP_TAG);
			if(frag != null)
				getFragmentManager().beginTransaction().remove(frag).commit();
			
			frag = getFragmentManager().findFragmentByTag(MAP_SCREEN_TAG);
			if(frag != null)
				getFragmentManager().beginTransaction().remove(frag).commit();
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void showSpinnerDialog()
	{
		// The dialog is created lazily and reused until dismissSpinnerDialog sets it back to null,
		// so the next download builds a new one.
		if (_spinnerDialog == null)
		{
			_spinnerDialog = new ProgressDialog(getActivity());
			_spinnerDialog.setMessage(getString(R.string.Downloading));
			_spinnerDialog.setCancelable(true);
			// The dialog can be cancelled, but cancelling only hides it; the download goes on and
			// its callbacks still run.
			_spinnerDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialog)
				{}
			});
		}
		_spinnerDialog.show();
	}

	private void dismissSpinnerDialog()
	{
		try{
			if (_spinnerDialog != null)
			{
				_spinnerDialog.dismiss();
				_spinnerDialog = null;
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void onOmnitureCheck(CO_Omniture omni)
	{
		if(omni!= null)
		{
			try{
				if(_selectedLocation != null)
				{
					//News12 - weather - [STATION] - weather
					String[] example1 = omni._pageName.split(" - ");
					int listL1 = example1.length;

					String newPageName = example1[0];
					for(int i=1; i<listL1; i++)
					{
						newPageName = newPageName + " - " + example1[i];

						if(example1[i].equals("weather"))
							break;
					}

					newPageName = newPageName + " - " + _selectedLocation.name.toLowerCase(Locale.ENGLISH);
					// The page name is changed in place, so a later call finds the same weather
					// part and replaces only the location part.
					omni._pageName = newPageName;
				}
					
				// Tracking happens even when no location is selected, and then the page name is
				// left as it was.
				News12_TrackingHelper.pageTracking(getActivity(), true, omni);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}
	
	@Override
	public void contextButton(View v) {
		try{
			FrameLayout f = (FrameLayout)getView().findViewById(R.id.weather_fragment_holder);
			// Looks one level into the map fragment to find the child map and record its
			// past-or-present state in the application before the overlays open.
			Fragment frag = getFragmentManager().findFragmentById(f.getId());
			Log.e("seiji", "backStackMA: " + getFragmentManager().getBackStackEntryCount() + " & fragMA: " + frag);

			if(frag != null && frag instanceof Fragment_Weather_Map)
			{
				FrameLayout fragmentHolder = (FrameLayout) ((Fragment_Weather_Map)frag).getView().findViewById(R.id.weather_holder);
				frag = getFragmentManager().findFragmentById(fragmentHolder.getId());
				if(frag instanceof Fragment_Map)
					mApplication.isWeatherInPast = ((Fragment_Map)frag)._isPast;
			}
			
			Fragment_Weather_Overlays overlayFrag = new Fragment_Weather_Overlays();
			// The overlays fragment gets the current tracking data, which is the data from the
			// latest download.
			overlayFrag.mOmniData = _omniData;
			
			((MainActivity)this.getActivity()).changeFragment(overlayFrag, R.anim.in_from_right, R.anim.out_to_left, true);
		}catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Makes this fragment the action bar's context listener again, for when another screen has
	 * taken it over.
	 */
	public void reassignOverlay()
	{
		this._actionBar.setActionBarContextButtonListener(this);
	}
	
	/**
	 * Returns true when the child in the holder consumed the back press: the map fragment decides
	 * for itself, while the forecast fragment always consumes it.
	 */
	public boolean onBackPressed() {
		FrameLayout f = (FrameLayout)getView().findViewById(R.id.weather_fragment_holder);
		Fragment frag = getFragmentManager().findFragmentById(f.getId());
		Log.e("seiji", "backStackMA: " + getFragmentManager().getBackStackEntryCount() + " & fragMA: " + frag);

		if(frag != null)
		{
			if(frag instanceof Fragment_Weather_Map)
				return ((Fragment_Weather_Map)frag).onBackPressed();
			else if(frag instanceof Fragment_WeatherForecast)
			{
				((Fragment_WeatherForecast)frag).backButton();
				return true;
			}
		}
		return false;
	}

	@Override
	public void onResume()
	{
		boolean changes = false;
		try{
			SharedPreferences sPrefs = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName, 0);
			changes = sPrefs.getBoolean(getString(R.string.locationdatachanged), false);
			// When location data changed elsewhere, page tracking is skipped on this
			// resume. The flag is cleared so this happens only once.
			if(changes)
			{
				SharedPreferences.Editor editPrefs = sPrefs.edit();
				editPrefs.putBoolean(getString(R.string.locationdatachanged), false);
				editPrefs.commit();
			}
		}catch(Exception e)
		{
			e.printStackTrace();
		}
		
		super.onResume();
		try{
			// Tracking on resume is skipped when the location data changed elsewhere, and also
			// once after a location change made here, which clears the flag.
			if(_omniData != null && !changes){
				if(!mHasChangedLocation)
					onOmnitureCheck(_omniData);
				else
					mHasChangedLocation = false;
			}
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onStop()
	{
		Log.e("AppCore", "FW - onStop");
		super.onStop();
	}

	@Override
	public void onDestroyView()
	{
		Log.e("AppCore", "FW - onDestroyView");
		super.onDestroyView();
		try{
			// Before leaving, the map fragment's timer is stopped, and the application's
			// weatherScreen value is reset to -1.
			FrameLayout f = (FrameLayout)getView().findViewById(R.id.weather_fragment_holder);
			Fragment frag = getFragmentManager().findFragmentById(f.getId());
			if(frag != null && frag instanceof Fragment_Weather_Map)
				((Fragment_Weather_Map)frag).startStopTimer(false);
			
			mApplication.weatherScreen = -1;
		}catch(Exception e1)
		{
			e1.printStackTrace();
		}
	}
}
