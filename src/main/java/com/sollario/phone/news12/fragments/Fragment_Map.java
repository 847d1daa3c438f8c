/*
 * Shows a weather map inside a fragment. It creates a WSIMapView, passes the fragment lifecycle on
 * to it, and restores the chosen raster layer, overlay switches and alert category from serialized
 * files in private app storage. It then centers the camera on a saved location, on the result of a
 * ZIP lookup, or on a fixed region. The map reports frame changes and update failures back through
 * the delegate callbacks, which update the "as of" time label and show retry dialogs. Two
 * checkboxes in the activity layout control looping playback and past/future time mode, and an
 * optional RefreshNotifier reloads tiles and overlays every five minutes. mMapView is null when
 * Play Services are unavailable and again after onDestroyView, so many paths check it first.
 */
package com.sollario.phone.news12.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_LocationItem;
import com.example.news12volleydownloader.customobjects.CO_WeatherMapItem;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.MapUIController;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.traffic.RefreshNotifier;
import com.sentinelbd.news12.R;
import com.wsi.android.framework.map.WSIMap;
import com.wsi.android.framework.map.WSIMapGeoOverlay;
import com.wsi.android.framework.map.WSIMapGeoOverlayCategory;
import com.wsi.android.framework.map.WSIMapRasterLayer;
import com.wsi.android.framework.map.WSIMapRasterLayerDataDisplayMode;
import com.wsi.android.framework.map.WSIMapRasterLayerTimeDisplayMode;
import com.wsi.android.framework.map.WSIMapType;
import com.wsi.android.framework.map.WSIMapView;
import com.wsi.android.framework.map.WSIMapViewDelegate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements WSIMapViewDelegate so the map view calls back into this fragment for frame,
 * display-mode, update-failure and callout events. The host activity must implement both
 * MapUIController and Listeners.MapCallback, because onAttach casts it to each.
 */
public class Fragment_Map extends BaseFragment implements WSIMapViewDelegate {

	/**
	 * Display density, read again from the activity's display metrics every time the view is
	 * created.
	 */
	protected float _density;

	private MapUIController mSDKUiController;
	private Listeners.MapCallback mMapCallback;
	private static final String TAG = Fragment_Map.class.getSimpleName();
	private String[] defaultQuickPicks = { "Radar (Precipitation)", "Wind Speed", "Temperature", "Snow Cover", "Radar And Satellite" };
	private String[] defaultMapOverlays = { "Earthquakes", "Storm Tracks", "Tropical Tracks" };

	private List<CO_WeatherMapItem> _quickPickArray = new ArrayList<CO_WeatherMapItem>();
	/**
	 * One on/off flag per overlay whose isCategoryBased() is false, matched to those overlays by
	 * index in setupData. onRestorePrefData replaces it with the array read from the overlays
	 * file, and initializeContent copies it into the application's _overlaysChecked.
	 */
	private boolean[] _mapOverlayArray = new boolean[3];

	/**
	 * Radius passed together with a center point to every geo overlay that reports hasLocation(),
	 * both in initMap and after the ZIP lookup.
	 */
	private static final double RADIUS = 10.56;
	private static final String KEY_QUICK_PICKS = "weathermap_quickpicks";
	private static final String KEY_MAP_OVERLAYS = "weathermap_overlays";
	private static final String KEY_MAP_SELECTEDLAYER = "weathermap_selectedlayer";
	private static final String KEY_MAP_SELECTEDALERT = "weathermap_selectedalert";
	private static final String KEY_WEATHERLOCATIONS = "weather_locations";
	private static final String KEY_WEATHERSCREENSHOT = "weather_screenshot";
	/**
	 * Fallback camera region used in onGlobalLayout when no location is selected. It is framed
	 * with DEFAULT_ZOOM_LEVEL_CAMERA_BOUNDS_PADDING pixels of padding once the map view has a
	 * non-zero size.
	 */
	private static final LatLngBounds DEFAULT_MAP_VISIBLE_REGION = LatLngBounds.builder().include(new LatLng(40.22d, -75.52d))
			.include(new LatLng(41.26d, -71.99d)).build();
	private static final float DEFAULT_ZOOM = 8.0f;
	private static final int DEFAULT_ZOOM_LEVEL_CAMERA_BOUNDS_PADDING = 200;

	/**
	 * Bundle keys for the three flags written in onSaveInstanceState and read back in
	 * onRestoreInstanceState.
	 */
	private static final String KEY_IS_CURRENT_LAYER_TIME_VISIBLE = "current_layer_time_visible";
	private static final String KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE = "current_layer_legend_visible";
	private static final String KEY_IS_DEFAULT_VISIBLE_AREA_SET = "is_default_visible_area_set";
	private static final SimpleDateFormat LAYER_TIME_FORMAT = new SimpleDateFormat("KK:mm aa");
	
	private static final LatLng SEATTLE_COORDINATESS = new LatLng(40.66, 73.67);
	
	/**
	 * Fixed point used to center location-aware overlays in initMap, and used as the camera target
	 * when a location is selected but the saved-location list is empty.
	 */
	private static final LatLng NEWSDAY_COORDINATESS = new LatLng(40.77881961737520, -73.25727514922619);

	private WSIMapView mMapView;
	/**
	 * Active raster layer and alert category, resolved by name from the stored files in
	 * onRestorePrefData and applied to the map in setupData.
	 */
	private WSIMapRasterLayer _selectedLayer;
	private WSIMapGeoOverlayCategory _selectedAlert;

	/**
	 * Created only when the autoupdate string resource parses as true, and null otherwise, so
	 * every use in this class checks it for null first.
	 */
	protected RefreshNotifier mWeatherRefreshNotifier;

	private static final String TILES_UPDATE_FAILED_DIALOG_FRAGMENT_TAG = "tiles_update_failed_dialog_fragment_tag";
	private static final String GEO_DATA_UPDATE_FAILED_DIALOG_FRAGMENT_TAG = "geo_data_update_failed_dialog_fragment_tag";
	private static final String TRANSPARENCY_DIALOG_FRAGMENT_TAG = "transparency_dialog_fragment_tag";

	private SeekBar layerTransparencySetter;
	private TextView currentLayerText;
	private TextView currentLayerTime;
	private ImageView currentLayerLegend;

	/**
	 * Visibility of the legend and time label, plus whether the default camera position has been
	 * applied. These three survive recreation through the saved-state bundle.
	 */
	private boolean isLayerLegendShown = true;
	private boolean isLayerTimeShown = true;
	private boolean isDefaultVisisbleAreaSet;
	private SharedPreferences sharedPrefs;
	protected ArrayList<CO_LocationItem> _savedLocations;
	protected CO_LocationItem _selectedLocation;

    /**
     * True means PAST time mode. The time checkbox shows the opposite, so it is checked when this
     * is false. The value is set by onRestorePrefData and by the checkbox listener.
     */
    public boolean _isPast = true;
    public boolean _isZoomed = false;
    private CheckBox playButton;

	/**
	 * Retry/cancel dialog for failed tile updates. Its retry listener is injected through
	 * setRequiredComponents rather than through arguments, so after recreation restoreDialogsState
	 * has to inject it again.
	 */
	public static class TilesUpdateFailedDialogFragment extends DialogFragment {

		private DialogInterface.OnClickListener mTileUpdateFailedDialogOnPositiveBtnClickListener;

		public void setRequiredComponents(DialogInterface.OnClickListener tileUpdateFailedDialogOnPositiveBtnClickListener) {
			mTileUpdateFailedDialogOnPositiveBtnClickListener = tileUpdateFailedDialogOnPositiveBtnClickListener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.failed_get_weather_tiles_mes);

			builder.setPositiveButton(R.string.button_retry, mTileUpdateFailedDialogOnPositiveBtnClickListener);

			// A null listener means Cancel only dismisses the dialog.
			builder.setNegativeButton(R.string.button_cancel, null);

			return builder.create();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();

			// Drops the injected listener, which refers back to the enclosing fragment, when the
			// dialog's view goes away.
			mTileUpdateFailedDialogOnPositiveBtnClickListener = null;
		}

	}

	/**
	 * Retry action for tile failures: asks the map to reload the active raster layer.
	 */
	private final DialogInterface.OnClickListener mTileUpdateFailedDialogOnPositiveBtnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mMapView.getWSIMap().invalidateRasterLayer();
		}
	};

	/**
	 * Retry action for geo data failures: asks the map to reload every geo overlay.
	 */
	private final DialogInterface.OnClickListener mGeoDataUpdateFailedDialogOnPositiveBtnClickListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			mMapView.getWSIMap().invalidateGeoOverlays();
		}
	};

	/**
	 * Same pattern as the tiles dialog, but retrying reloads geo overlays, and restoreDialogsState
	 * re-injects the listener under its own tag.
	 */
	public static class GeoDataUpdateFailedDialogFragment extends DialogFragment {

		private DialogInterface.OnClickListener mGeoDataUpdateFailedDialogOnPositiveBtnClickListener;

		public void setRequiredComponents(DialogInterface.OnClickListener geoDataUpdateFailedDialogOnPositiveBtnClickListener) {
			mGeoDataUpdateFailedDialogOnPositiveBtnClickListener = geoDataUpdateFailedDialogOnPositiveBtnClickListener;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(R.string.failed_update_geo_overlay_data_mes);

			builder.setPositiveButton(R.string.button_retry, mGeoDataUpdateFailedDialogOnPositiveBtnClickListener);

			builder.setNegativeButton(R.string.button_cancel, null);

			return builder.create();
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();

			mGeoDataUpdateFailedDialogOnPositiveBtnClickListener = null;
		}
	}

	/**
	 * Holds the transparency seek bar and the map view, injected before it is shown or after
	 * recreation, and builds a dialog with no message or buttons.
	 */
	public static class TransparencyDialogFragment extends DialogFragment {

		private SeekBar mLayerTransparencySetter;

		private WSIMapView mWsiMapView;

		private void setRequiredComponents(SeekBar layerTransparencySetter, WSIMapView wsiMapView) {
			mLayerTransparencySetter = layerTransparencySetter;

			mWsiMapView = wsiMapView;
		}

		@Override
		public void onDestroyView() {
			super.onDestroyView();

			mLayerTransparencySetter = null;
			mWsiMapView = null;
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

			return builder.create();
		}
	}

	private boolean isHidden = false;

	private boolean mShowOmniture = true;

	/**
	 * The two casts throw ClassCastException unless the host activity implements both interfaces.
	 */
	@Override
	public void onAttach(Activity activity) {
		Log.d("AppCore", "FWMM - onAttach :: activity [" + activity + "]");
		super.onAttach(activity);
		mSDKUiController = (MapUIController) activity;
		mMapCallback = (Listeners.MapCallback) activity;
	}

	/**
	 * Builds the fragment view in a fixed order: inflate, create the map, then run location,
	 * content, layout listener, state and checkbox setup only if the map was created. All of these
	 * later steps read mMapView, so initMap has to come first. Without a map, only the Play
	 * Services dialog is shown. The refresh notifier is set up in either case.
	 */
	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("AppCore", "FWMM - onCreateView");
		_density = getActivity().getResources().getDisplayMetrics().density;
		View v = inflater.inflate(R.layout.fragment_map, container, false);
		
		// inflate with attachToRoot false normally returns a view with no parent. This guard
		// detaches it in case it already has one.
		if (v != null && v.getParent() != null) {
			((ViewGroup) v.getParent()).removeView(v);
		}
		
		this.initMap(savedInstanceState, v);
		
		// mMapView is null here only when initMap caught GooglePlayServicesNotAvailableException.
		if (mMapView != null) {
			getInitialLocation();
			initializeContent(inflater, v);
			v.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);
			onRestoreInstanceState(savedInstanceState);
			setupViews(v);
		} else {
			showGMSFailDialog();
		}
		
		try {
			// Boolean.parseBoolean yields true only for the text "true" ignoring case, so any
			// other resource value leaves mWeatherRefreshNotifier null.
			if (Boolean.parseBoolean(getResources().getString(R.string.new12_weather_autoupdate))) {
				// 5 × 60 × 1000 = 300000 ms.
				final long intervalPeriod = 5 * 60 * 1000; // 5 minutes in
															// milliseconds
				mWeatherRefreshNotifier = new RefreshNotifier(new RefreshNotifier.OnRefreshListener() {
					@Override
					public boolean onRefreshData(RefreshNotifier refreshNotifier) {
						boolean refreshResult = false;
						if (Boolean.parseBoolean(getResources().getString(R.string.new12_core_autoupdate))) {
							if (mMapView != null) {
								mMapView.getWSIMap().invalidateRasterLayer();
								mMapView.getWSIMap().invalidateGeoOverlays();
								setupData();
							}
							refreshResult = true;
							return refreshResult;
						} else {
							return refreshResult;
						}
					}
				});

				mWeatherRefreshNotifier.setRefreshPeriod(intervalPeriod);
				// Records the creation time as the last update.
				mWeatherRefreshNotifier.setLastUpdateTime(System.currentTimeMillis());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Asks the user to install or update Play Services. Cancelling the dialog (back key or outside
	 * touch) replaces this fragment with Fragment_ViewPager, which requires the host to be a
	 * MainActivity.
	 */
	private void showGMSFailDialog() {
		try {
			AlertDialog.Builder failDialog = new AlertDialog.Builder(getActivity());
			failDialog.setTitle("Service Unavailable");
			failDialog.setMessage("Please install or update \"Google Play Services\" on your device to use this feature");
			DialogInterface.OnCancelListener l = new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					((MainActivity) getActivity()).changeFragment(new Fragment_ViewPager(), 0, 0);
				}
			};
			failDialog.setOnCancelListener(l);
			failDialog.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onStart() {
		Log.d("AppCore", "onStart");
		super.onStart();
		if (mMapView != null)
			mMapView.onStart();
		configureUIForCurrentLayer();
		setDefaultZoomLevelIfNecessary();
	}

	@Override
	public void onResume() {
		Log.d("AppCore", "FWMM - onResume");
		super.onResume();
		if (mMapView != null)
			mMapView.onResume();

		if (mWeatherRefreshNotifier != null)
			mWeatherRefreshNotifier.resumeAutoRefresh();
	}

	@Override
	public void onPause() {
		Log.d("AppCore", "FWMM - onPause");
		super.onPause();
		if (mMapView != null)
			mMapView.onPause();

		if (mWeatherRefreshNotifier != null)
			mWeatherRefreshNotifier.pauseAutoRefresh();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		Log.d(TAG, "onSaveInstanceState");

		if (mMapView != null) {
			mMapView.onSaveInstanceState(outState);
		}

		outState.putBoolean(KEY_IS_CURRENT_LAYER_TIME_VISIBLE, isLayerTimeShown);

		outState.putBoolean(KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE, isLayerLegendShown);

		outState.putBoolean(KEY_IS_DEFAULT_VISIBLE_AREA_SET, isDefaultVisisbleAreaSet);
	}

	@Override
	public void onStop() {
		Log.d("AppCore", "FWMM - onStop");
		super.onStop();
		if (mMapView != null)
			mMapView.onStop();
	}

	@Override
	public void onDestroyView() {
		Log.d("AppCore", "FWMM - onDestroyView");
		View v = getView();

		ViewTreeObserver vTree = v.getViewTreeObserver();

		vTree.removeGlobalOnLayoutListener(mOnGlobalLayoutListener);

		super.onDestroyView();
		
		try {
			if (mMapView != null) {
				mMapView.setDelegate(null);
				mMapView.onDestroy();
				mMapView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();

		if (mMapView != null) {
			mMapView.onLowMemory();
		}
	}

	private MenuItem displayModeMenuItem = null;
	private MenuItem showLayerTimeMenuItem = null;
	private MenuItem showLayerLegendMenuItem = null;
	private MenuItem layerPastModeMenuItem = null;
	private MenuItem layerFutureModeMenuItem = null;
	private MenuItem layerTransparencyMenuItem = null;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);

		configureOptionsMenuForCurrentLayer();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return false;
	}

	/**
	 * Loads saved locations from storage. If there is no list or no selected entry, it looks up
	 * the ZIP code stored in shared preferences asynchronously, and on success re-centers
	 * location-aware overlays and the camera on the first result. Otherwise it animates straight
	 * to the selected location at DEFAULT_ZOOM (8).
	 */
	private void getInitialLocation() {

		try {
			getLocationData();

			if (_savedLocations == null || _selectedLocation == null) {
				SharedPreferences prefs = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);

				String zip = prefs.getString(getString(R.string.pref_prev_zipcode), "");

				PSDMFeedManager.getLocationFromZipCode(zip, new PSDMFeedManager.PSDMFeedListener() {

					@Override
					public void onFailure(DownloaderException error) {
						// The response can arrive after the fragment has detached, so the error is
						// only reported while an activity exists.
						if (getActivity() != null)
							News12ErrorHandler.handleVolleyError(getActivity(), error);
					}

					@SuppressWarnings("unchecked")
					@Override
					public void onSuccess(Object locationResponse) {
						ArrayList<CO_LocationItem> locationItem = (ArrayList<CO_LocationItem>) locationResponse;

						// Skips the result if the view was destroyed meanwhile or the lookup
						// returned nothing.
						if (mMapView == null || locationItem == null || locationItem.isEmpty()) {
							return;
						}
						CO_LocationItem currentZip = locationItem.get(0);
						LatLng currentCoords = new LatLng(currentZip.lat, currentZip.lon);
						Collection<WSIMapGeoOverlay> wsiMapGeoOverlays = mMapView.getWSIMap().getAvailableGeoOverlays();
						for (WSIMapGeoOverlay wmgo : wsiMapGeoOverlays) {
							// Only overlays that report a location get the new center. Others keep
							// their state.
							if (wmgo.hasLocation() != false) {
								wmgo.setLocation(currentCoords, RADIUS);

							}
						}

						mMapView.getWSIMap().animateCamera(CameraUpdateFactory.newLatLngZoom(currentCoords, DEFAULT_ZOOM));
					}

					@Override
					public void onCancelled() {

					}
				});
			} else {
				mMapView.getWSIMap().animateCamera(
						CameraUpdateFactory.newLatLngZoom(new LatLng(_selectedLocation.lat, _selectedLocation.lon), DEFAULT_ZOOM));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Wires the play and past/future checkboxes, which are looked up in the activity layout, not
	 * in the fragment view. Checking play switches the active layer to LOOPING and pauses auto
	 * refresh. Unchecking returns it to STATIC, sets the last update time to 0 and resumes auto
	 * refresh.
	 */
	private void setupViews(final View v) {

		playButton = (CheckBox)getActivity().findViewById(R.id.weather_play);
        playButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
                    if (mWeatherRefreshNotifier != null)
                        mWeatherRefreshNotifier.pauseAutoRefresh();
                } else {
                    mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
                    if (mWeatherRefreshNotifier != null) {
                        mWeatherRefreshNotifier.setLastUpdateTime(0);
                        mWeatherRefreshNotifier.resumeAutoRefresh();
                    }
                }
            }
        });

        final CheckBox timeSwitch = (CheckBox)getActivity().findViewById(R.id.weather_past_future);
        // Set before the listener is attached, so setting the initial state does not run the
        // toggle handler.
        timeSwitch.setChecked(!_isPast);
        setActiveRasterLayerTimeDisplayMode(_isPast ? WSIMapRasterLayerTimeDisplayMode.PAST : WSIMapRasterLayerTimeDisplayMode.FUTURE);
        timeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked means FUTURE. Switching time mode always stops playback and re-checks
                // whether play is allowed.
                _isPast = !isChecked;
                setActiveRasterLayerTimeDisplayMode(isChecked ? WSIMapRasterLayerTimeDisplayMode.FUTURE : WSIMapRasterLayerTimeDisplayMode.PAST);
                // If play was checked, this runs its listener, which also resumes auto refresh.
                // The explicit STATIC on the next line covers the case where play was already
                // unchecked and no listener runs.
                playButton.setChecked(false);
                mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
                checkTimePossible(v);
            }
        });
        checkTimePossible(v);
    }
	
	/**
	 * In future mode, play is enabled only when the active layer supports FUTURE; for example, a
	 * past-only layer gets the disabled drawable and a disabled button. When play is allowed and
	 * already checked, looping restarts. In past mode, play is always enabled with the normal
	 * drawable.
	 */
	protected void checkTimePossible(View v){
		try {
			WSIMapRasterLayer layer = mMapView.getWSIMap().getActiveRasterLayer();
			boolean layerSupportsFuture = layer != null && layer.supportsTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE);

			Log.e("Quentin", "isPast: "+_isPast);
			
			if(!_isPast){
				playButton.setEnabled(layerSupportsFuture);
				playButton.setBackgroundDrawable(layerSupportsFuture ?
						getResources().getDrawable(R.drawable.weather_play_button_selector) :
						getResources().getDrawable(R.drawable.icon_play_weather_toolbar_disabled));
				
				if(layerSupportsFuture && playButton.isChecked()){
					mMapView.getWSIMap().setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
				}
			} else{
				playButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.weather_play_button_selector));
				playButton.setEnabled(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Serializes _savedLocations to a private file whose name combines "weather_locations_" with
	 * the shared preferences name. getLocationData reads the same name, so the two must stay in
	 * step.
	 */
	private void saveToBodge() {

		try {
			FileOutputStream fos = getActivity().openFileOutput("weather_locations_" + News12Application.mSharedPreferencesName + ".bodge",
					Context.MODE_PRIVATE);
			try {
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(_savedLocations);
				os.close();
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Reads the location list from the private file when it exists, then picks the selected entry.
	 * Any failure, including having no list at all, is only printed, which leaves the fields as
	 * they were.
	 */
	private void getLocationData() {

		try {
			File weatherLocFiles = getActivity().getFileStreamPath("weather_locations_" + News12Application.mSharedPreferencesName + ".bodge");
			FileInputStream fis;
			ObjectInputStream is;
			if (weatherLocFiles.exists()) {
				fis = getActivity().openFileInput("weather_locations_" + News12Application.mSharedPreferencesName + ".bodge");
				try {
					is = new ObjectInputStream(fis);
					_savedLocations = (ArrayList<CO_LocationItem>) is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}
			for (CO_LocationItem loc : _savedLocations) {
				// The loop does not stop at the first match, so if several entries are selected,
				// the last one wins.
				if (loc.isSelected) {
					_selectedLocation = loc;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Called from sortViewCreation rather than by the framework. Missing keys read as false. The
	 * dialogs are reconnected even when there is no bundle.
	 */
	private void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			isLayerTimeShown = savedInstanceState.getBoolean(KEY_IS_CURRENT_LAYER_TIME_VISIBLE);

			isLayerLegendShown = savedInstanceState.getBoolean(KEY_IS_CURRENT_LAYER_LEGEND_VISIBLE);

			isDefaultVisisbleAreaSet = savedInstanceState.getBoolean(KEY_IS_DEFAULT_VISIBLE_AREA_SET);
		}

		restoreDialogsState();
	}

	/**
	 * Dialog fragments recreated by the FragmentManager lose their injected listeners and views.
	 * Each one found under its tag gets them again, and the cast assumes each tag is used only by
	 * its matching dialog type.
	 */
	private void restoreDialogsState() {
		Fragment prevGeoDialog = getFragmentManager().findFragmentByTag(GEO_DATA_UPDATE_FAILED_DIALOG_FRAGMENT_TAG);
		if (prevGeoDialog != null) {
			((GeoDataUpdateFailedDialogFragment) prevGeoDialog)
					.setRequiredComponents(mGeoDataUpdateFailedDialogOnPositiveBtnClickListener);
		}

		Fragment prevTilesDialog = getFragmentManager().findFragmentByTag(TILES_UPDATE_FAILED_DIALOG_FRAGMENT_TAG);
		if (prevTilesDialog != null) {
			((TilesUpdateFailedDialogFragment) prevTilesDialog)
					.setRequiredComponents(mTileUpdateFailedDialogOnPositiveBtnClickListener);
		}

		Fragment prevTransparencyDialog = getFragmentManager().findFragmentByTag(TRANSPARENCY_DIALOG_FRAGMENT_TAG);
		if (prevTransparencyDialog != null) {
			((TransparencyDialogFragment) prevTransparencyDialog)
					.setRequiredComponents(layerTransparencySetter, mMapView);
		}
	}

	private void setMapViewType(WSIMapType type) {
		mMapView.getWSIMap().setMapType(type);
	}

	/**
	 * Sets the member and map ids and the delegate before onCreate. If onCreate throws
	 * GooglePlayServicesNotAvailableException, mMapView becomes null, and that null is what the
	 * activity callback receives. Location-aware overlays start at the fixed point until
	 * getInitialLocation moves them.
	 */
	private void initMap(Bundle savedInstanceState, View content) {
		Log.d(TAG, "initMap");

		mMapView = (WSIMapView) content.findViewById(R.id.map_view);

		mMapView.setMemberIdAndMapId(getString(R.string.wsi_member_id), getString(R.string.wsi_map_id));
		mMapView.setDelegate(this);
		try {
			mMapView.onCreate(savedInstanceState);
			mMapView.getWSIMap().getUiSettings().setMyLocationButtonEnabled(false);
			// A long press only logs the camera, layer, modes and available layers and overlays.
			mMapView.getWSIMap().setOnMapLongClickListener(new GoogleMap.OnMapLongClickListener() {

				@Override
				public void onMapLongClick(LatLng point) {
					Log.e("Tavish", "Position: " + mMapView.getWSIMap().getCameraPosition());
					Log.e("Tavish", "Raster: " + mMapView.getWSIMap().getActiveRasterLayer());
					Log.e("Tavish", "TimeDisplayMode: " + mMapView.getWSIMap().getActiveRasterLayerTimeDisplayMode());
					Log.e("Tavish", "DataDisplayMode: " + mMapView.getWSIMap().getActiveRasterLayerDataDisplayMode());
					Log.e("Tavish", "Available Raster: " + mMapView.getWSIMap().getAvailableRasterLayers());
					Log.e("Tavish", "Available GeoOverlays: " + mMapView.getWSIMap().getAvailableGeoOverlays());

				}
			});
			

			Collection<WSIMapGeoOverlay> wsiMapGeoOverlays = mMapView.getWSIMap().getAvailableGeoOverlays();
			for (WSIMapGeoOverlay wmgo : wsiMapGeoOverlays) {
				if (wmgo.hasLocation() != false) {
					wmgo.setLocation(NEWSDAY_COORDINATESS, RADIUS);
				}
			}
			
			
			initZoomControlls(content);
			mMapView.getWSIMap().setMapType(WSIMapType.TERRAIN);
		} catch (GooglePlayServicesNotAvailableException e1) {
			mMapView = null;	
		}

		mMapCallback.setMap(mMapView);
	}

	/**
	 * Re-reads the stored files, then splits the available overlays. One overlay with
	 * isCategoryBased() true becomes alertOverlays (the last one if several), and the rest go, in
	 * order, into the list named categoryBasedOverlays, which the flags switch on or off by index.
	 * If that list is shorter than the flag array, the exception ends the method before the alert
	 * and layer are applied.
	 */
	private void setupData() {

		try {
			onRestorePrefData();

			WSIMapGeoOverlay alertOverlays = null;
			List<WSIMapGeoOverlay> categoryBasedOverlays = new ArrayList<WSIMapGeoOverlay>();
			for (WSIMapGeoOverlay geo : mMapView.getWSIMap().getAvailableGeoOverlays()) {
				if (geo.isCategoryBased()) {
					alertOverlays = geo;
				} else {
					categoryBasedOverlays.add(geo);
				}
			}

			if (_mapOverlayArray != null) {
				for (int i = 0, overlayCount = _mapOverlayArray.length; i < overlayCount; i++) {
					if (_mapOverlayArray[i]) {
						categoryBasedOverlays.get(i).turnOnOverlay();
					} else {
						categoryBasedOverlays.get(i).turnOffOverlay();
					}
				}
			}

			if (_selectedAlert != null) {
				for (WSIMapGeoOverlayCategory category : alertOverlays.getCategories()) {
					// Categories are matched by name against the overlay's current list, so a
					// stored alert survives reloads that create new category objects.
					if (category.getName().equals(_selectedAlert.getName())) {
						alertOverlays.setActiveCategory(category);
					}
				}
			}

			if (_selectedLayer != null) {
				mMapView.getWSIMap().setActiveRasterLayer(_selectedLayer);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Four independent try blocks, so a failure reading one file does not stop the others from
	 * loading. The files hold the overlay flags as a boolean[], the raster layer name and the
	 * alert category name, each looked up again among the map's current layers or categories.
	 */
	private void onRestorePrefData() {

		try {

			File mapOverlays = getActivity().getFileStreamPath("weathermap_overlays_" + News12Application.mSharedPreferencesName + ".bodge");
			FileInputStream fis;
			ObjectInputStream is;
			if (mapOverlays.exists()) {
				fis = getActivity().openFileInput("weathermap_overlays_" + News12Application.mSharedPreferencesName + ".bodge");
				try {
					is = new ObjectInputStream(fis);
					_mapOverlayArray = (boolean[]) is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {

			File mapRaster = getActivity().getFileStreamPath("weathermap_selectedlayer_" + News12Application.mSharedPreferencesName + ".bodge");
			FileInputStream fis;
			ObjectInputStream is;
			if (mapRaster.exists()) {
				fis = getActivity().openFileInput("weathermap_selectedlayer_" + News12Application.mSharedPreferencesName + ".bodge");
				String name;
				try {
					is = new ObjectInputStream(fis);
					name = (String) is.readObject();
					is.close();
				} finally {
					fis.close();
				}

				for (int i = 0; i < mMapView.getWSIMap().getAvailableRasterLayers().size(); i++) {

					if (name.equals(mMapView.getWSIMap().getAvailableRasterLayers().get(i).getName())) {
						_selectedLayer = mMapView.getWSIMap().getAvailableRasterLayers().get(i);
					}
				}
			} else {
				// With no stored layer, it falls back to whichever of the two radar precipitation
				// layer names occurs last in the available list.
				for (int i = 0; i < mMapView.getWSIMap().getAvailableRasterLayers().size(); i++) {

					if (mMapView.getWSIMap().getAvailableRasterLayers().get(i).getName().equals("Radar Conus (Precipitation)") ||
							mMapView.getWSIMap().getAvailableRasterLayers().get(i).getName().equals("Radar (Precipitation)")) {
						_selectedLayer = mMapView.getWSIMap().getAvailableRasterLayers().get(i);
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {

			File mapAlert = getActivity().getFileStreamPath("weathermap_selectedalert_" + News12Application.mSharedPreferencesName + ".bodge");
			FileInputStream fis;
			ObjectInputStream is;
			if (mapAlert.exists()) {
				fis = getActivity().openFileInput("weathermap_selectedalert_" + News12Application.mSharedPreferencesName + ".bodge");
				String name;
				try {
					is = new ObjectInputStream(fis);
					name = (String) is.readObject();
					is.close();
				} finally {
					fis.close();
				}

				// Searches the categories of every overlay, and the last category whose name
				// matches wins.
				for (WSIMapGeoOverlay geo : mMapView.getWSIMap().getAvailableGeoOverlays()) {
					for (int i = 0; i < geo.getCategories().size(); i++) {
						if (name.equals(geo.getCategories().get(i).getName())) {
							_selectedAlert = geo.getCategories().get(i);
						}
					}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		try {
			// A value handed over through the application is used once and then cleared. Otherwise
			// the mode counts as past when the map is in PAST or the layer cannot show FUTURE.
			if (mApplication.isWeatherInPast != null) {
				_isPast = mApplication.isWeatherInPast;
				mApplication.isWeatherInPast = null;
			} else {
				_isPast = (mMapView.getWSIMap().getActiveRasterLayerTimeDisplayMode() == WSIMapRasterLayerTimeDisplayMode.PAST ||
						!mMapView.getWSIMap().getActiveRasterLayer().supportsTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Order matters: widgets are looked up before setupUIWidgets uses them, and setupData resolves
	 * the selections before they are published. The application then receives the layer and alert
	 * names, or an empty string when none is selected, plus the overlay flags index by index,
	 * skipped when the flag array is empty.
	 */
	private void initializeContent(LayoutInflater inflater, View content) {
		iniUIWidgets(content);

		setHasOptionsMenu(false);

		setupUIWidgets();

		setupData();

		mApplication._mapLayerChecked = (_selectedLayer != null) ? _selectedLayer.getName() : "";
		mApplication._mapAlertLayerChecked = (_selectedAlert != null) ? _selectedAlert.getName() : "";
		for (int i = 0; i < mApplication._overlaysChecked.length; i++) {
			if (_mapOverlayArray.length > 0)
				mApplication._overlaysChecked[i] = _mapOverlayArray[i];
		}

	}

	private void iniUIWidgets(View content) {
		initFragmentUIWidgets(content);
	}

	/**
	 * The time label comes from the activity layout, the legend and layer text from the fragment
	 * view. On devices without multitouch, or when no PackageManager is available, the
	 * pinch-zoom-disabled legend view is used.
	 */
	private void initFragmentUIWidgets(View content) {
		currentLayerTime = (TextView) getActivity().findViewById(R.id.weather_as_of_time);

		int currentLayerLegendViewId = R.id.current_layer_legend_pinch_zoom_enabled;

		PackageManager pm = getActivity().getPackageManager();
		if (pm == null || !pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {

			currentLayerLegendViewId = R.id.current_layer_legend_pinch_zoom_disabled;
		}

		currentLayerLegend = (ImageView) content.findViewById(currentLayerLegendViewId);

		currentLayerText = (TextView) content.findViewById(R.id.current_layer);
	}

	/**
	 * The reverse test of the legend choice: with multitouch, the zoom control container is
	 * hidden. Without it, the map's own zoom controls are added to that container.
	 */
	private void initZoomControlls(View content) {
		ViewGroup zoomControlLayout = (ViewGroup) content.findViewById(getZoomControllsViewGroupId());

		PackageManager pm = getActivity().getPackageManager();
		if (pm != null && pm.hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH)) {

			if (zoomControlLayout != null) {
				zoomControlLayout.setVisibility(View.GONE);
			}
		} else if (zoomControlLayout != null) {
			View mapViewGetZoomControlls = mMapView.getZoomControls();

			zoomControlLayout.addView(mapViewGetZoomControlls);
		}
	}

	private int getZoomControllsViewGroupId() {
		return R.id.zoom_controls;
	}

	/**
	 * A legend id of -1 clears the image with resource 0 but still shows the legend view. The time
	 * label follows isLayerTimeShown, and the layer text is emptied.
	 */
	private void setupUIWidgets() {
		WSIMapRasterLayer layer = mMapView.getWSIMap().getActiveRasterLayer();

		if (isLayerLegendShown) {
			int legendImageResId = layer.getLegendResId();

			if (legendImageResId != -1) {
				currentLayerLegend.setImageResource(legendImageResId);
			} else {
				currentLayerLegend.setImageResource(0);
			}

			currentLayerLegend.setVisibility(View.VISIBLE);
		} else {
			currentLayerLegend.setVisibility(View.GONE);
		}

		if (currentLayerTime != null) {
			currentLayerTime.setVisibility(isLayerTimeShown ? View.VISIBLE : View.GONE);
		}

		currentLayerText.setText("");
	}

	/**
	 * Registers a layout listener on the map view until the default area is set. The listener
	 * waits for a non-zero size because newLatLngBounds needs the map to be laid out. With no
	 * selected location, it frames the fallback region and sets the flag. With one, it moves to it
	 * at zoom 8, bearing 0 and tilt 0 (or to the fixed point when the list is empty), but leaves
	 * the flag false, so each onStart does this again.
	 */
	private void setDefaultZoomLevelIfNecessary() {
		if (!isDefaultVisisbleAreaSet) {
			if (mMapView != null) {
				mMapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						if (mMapView != null) {
							if(_selectedLocation == null){
								if (mMapView.getHeight() > 0 && mMapView.getWidth() > 0) {
								mMapView.getWSIMap().animateCamera(
										CameraUpdateFactory.newLatLngBounds(DEFAULT_MAP_VISIBLE_REGION, DEFAULT_ZOOM_LEVEL_CAMERA_BOUNDS_PADDING));
								isDefaultVisisbleAreaSet = true;
								mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								}
								
							} else {
								boolean isload = false;

								try {
									if (!isload) {
										if (_savedLocations.size() > 0 && _selectedLocation != null) {
											final LatLng currentLot = new LatLng(_selectedLocation.lat, _selectedLocation.lon);

											CameraPosition cameraP = new CameraPosition.Builder().target(
													currentLot).zoom(DEFAULT_ZOOM).bearing(0).tilt(0).build();
											mMapView.getWSIMap().moveCamera(CameraUpdateFactory.newCameraPosition(cameraP));
										} else {
											mMapView.getWSIMap().animateCamera(
													CameraUpdateFactory.newLatLngZoom(NEWSDAY_COORDINATESS, DEFAULT_ZOOM));

									}

									}
									mMapView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}
				});
			}
		}
	}

	/**
	 * Dismisses any dialog already under the tag, adds the new one to the back stack so Back
	 * removes it, and runs the transaction at once so findFragmentByTag sees it straight away.
	 */
	private void showDialog(String tag, DialogFragment dialog) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();

		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			((DialogFragment) prev).dismiss();
		}
		ft.addToBackStack(null);

		dialog.show(ft, tag);

		getFragmentManager().executePendingTransactions();
	}

	/**
	 * Does nothing when no dialog is showing under the tag.
	 */
	private void hideDialog(String tag) {
		Fragment prev = getFragmentManager().findFragmentByTag(tag);
		if (prev != null) {
			((DialogFragment) prev).dismiss();
			getFragmentManager().executePendingTransactions();
		}
	}

	/**
	 * Passes the seek bar and map view to the dialog before showing it, the same way
	 * restoreDialogsState does after recreation.
	 */
	private void showLayerTransparencyDialog() {
		TransparencyDialogFragment transparencyDialogFragment = new TransparencyDialogFragment();

		transparencyDialogFragment.setRequiredComponents(layerTransparencySetter, mMapView);

		showDialog(TRANSPARENCY_DIALOG_FRAGMENT_TAG, transparencyDialogFragment);
	}

	private void showTilesUpdatedFailedDialog() {
		TilesUpdateFailedDialogFragment tilesUpdateFailedDialogFragment = new TilesUpdateFailedDialogFragment();

		tilesUpdateFailedDialogFragment
				.setRequiredComponents(mTileUpdateFailedDialogOnPositiveBtnClickListener);

		showDialog(TILES_UPDATE_FAILED_DIALOG_FRAGMENT_TAG,
				tilesUpdateFailedDialogFragment);
	}

	private void showGeoDataUpdatedFaildedDialog() {
		GeoDataUpdateFailedDialogFragment geoDataUpdateFailedDialogFragment = new GeoDataUpdateFailedDialogFragment();

		geoDataUpdateFailedDialogFragment
				.setRequiredComponents(mGeoDataUpdateFailedDialogOnPositiveBtnClickListener);

		showDialog(GEO_DATA_UPDATE_FAILED_DIALOG_FRAGMENT_TAG,
				geoDataUpdateFailedDialogFragment);
	}

	private void hideGeoDataUpdatedFailedDialog() {
		hideDialog(GEO_DATA_UPDATE_FAILED_DIALOG_FRAGMENT_TAG);
	}

	/**
	 * Enables menu items from the active layer's capabilities. The past item is enabled only when
	 * the layer supports FUTURE and the map is not in PAST, and the future item only when both
	 * hold. For example, a FUTURE-capable layer in PAST enables only the future item.
	 */
	private void configureOptionsMenuForCurrentLayer() {
		WSIMap map = mMapView.getWSIMap();

		WSIMapRasterLayer layer = map.getActiveRasterLayer();

		if (layer != null) {
			showLayerTimeMenuItem.setEnabled(true);
			showLayerLegendMenuItem.setEnabled(layer.hasLegend());

			if (layer.supportsDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING)) {
				displayModeMenuItem.setEnabled(true);
			} else {
				displayModeMenuItem.setEnabled(false);
			}
			layerTransparencyMenuItem.setEnabled(true);
		} else {
			displayModeMenuItem.setEnabled(false);
			showLayerTimeMenuItem.setEnabled(currentLayerTime.isShown());
			showLayerLegendMenuItem.setEnabled(false);
			layerTransparencyMenuItem.setEnabled(false);
		}

		boolean isPastModeEnabled = WSIMapRasterLayerTimeDisplayMode.PAST.equals(map
				.getActiveRasterLayerTimeDisplayMode());
		boolean layerSupportsFuture = layer != null && layer.supportsTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE);

		layerPastModeMenuItem.setEnabled(layerSupportsFuture && !isPastModeEnabled);
		layerFutureModeMenuItem.setEnabled(layerSupportsFuture && isPastModeEnabled);

		if (WSIMapRasterLayerDataDisplayMode.LOOPING.equals(map.getActiveRasterLayerDataDisplayMode())) {
			displayModeMenuItem.setTitle("");
		} else {
			displayModeMenuItem.setTitle("");
		}

		if (currentLayerLegend.isShown()) {
			showLayerLegendMenuItem.setTitle("");
		} else {
			showLayerLegendMenuItem.setTitle("");
		}

		if (currentLayerTime.isShown()) {
			showLayerTimeMenuItem.setTitle("");
		} else {
			showLayerTimeMenuItem.setTitle("");
		}
	}

	/**
	 * Keeps the label, legend and time mode consistent with the active layer. Layers without
	 * FUTURE are forced to PAST, and the legend image is only swapped while it is on screen. With
	 * no active layer, the labels are cleared, the legend is hidden and the transparency bar is
	 * reset to 0.
	 */
	private void configureUIForCurrentLayer() {
		try {
			if (mMapView != null) {
				WSIMap map = mMapView.getWSIMap();

				WSIMapRasterLayer layer = map.getActiveRasterLayer();

				if (layer != null) {
					if (!layer.supportsTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.FUTURE)) {
						setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.PAST);
					}

					currentLayerText.setText("");

					if (layer.hasLegend()) {
						if (currentLayerLegend.isShown()) {
							currentLayerLegend.setImageResource(layer.getLegendResId());
						}
					} else {
						currentLayerLegend.setVisibility(View.GONE);
					}

				} else {
					currentLayerText.setText("");
					currentLayerTime.setText("");
					currentLayerLegend.setVisibility(View.GONE);

					if (layerTransparencySetter != null) {
						layerTransparencySetter.setProgress(0);
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Requires a non-null mMapView. Callers such as setupViews and configureUIForCurrentLayer
	 * reach it only after the map exists.
	 */
	private void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode newMode) {
		mMapView.getWSIMap().setActiveRasterLayerTimeDisplayMode(newMode);
	}

	private void processLayerTransparency() {
		if (layerTransparencySetter != null) {
			// Seeds the seek bar with the map's current transparency before the dialog opens.
			layerTransparencySetter.setProgress(mMapView.getWSIMap().getActiveRasterLayerTransparency());
		}

		showLayerTransparencyDialog();
	}

	private void processLayerTimeItem() {
		if (("").equals(showLayerTimeMenuItem.getTitle())) {
			showLayerTimeMenuItem.setTitle("");
			currentLayerTime.setVisibility(View.VISIBLE);

			isLayerTimeShown = true;
		} else {
			showLayerTimeMenuItem.setTitle("");
			currentLayerTime.setVisibility(View.GONE);

			isLayerTimeShown = false;
		}
	}

	private void processLayerLegendItem() {
		if (("").equals(showLayerLegendMenuItem.getTitle())) {
			showLayerLegendMenuItem.setTitle("");
			WSIMap map = mMapView.getWSIMap();

			WSIMapRasterLayer layer = map.getActiveRasterLayer();

			// -1 means no legend resource, matching the check in setupUIWidgets. With no active
			// layer, the legend is marked hidden and an error is logged.
			int imgResId = -1;
			if (layer != null) {
				imgResId = layer.getLegendResId();
			}

			if (imgResId != -1) {
				currentLayerLegend.setImageResource(imgResId);
				currentLayerLegend.setVisibility(View.VISIBLE);

				isLayerLegendShown = true;
			} else {
				Log.e(TAG,
						"Failed to set legend image for current layer, failed to find image resource");

				isLayerLegendShown = false;
			}
		} else {
			showLayerLegendMenuItem.setTitle("");
			currentLayerLegend.setVisibility(View.GONE);

			isLayerLegendShown = false;
		}
	}

	private void processDisplayModeMenuItem() {
		WSIMap map = mMapView.getWSIMap();

		if (("").equals(displayModeMenuItem.getTitle())) {
			displayModeMenuItem.setTitle("");
			map.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.LOOPING);
		} else {
			displayModeMenuItem.setTitle("");
			map.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.STATIC);
		}
	}

	/**
	 * Shows the Play Services error dialog for any result other than SUCCESS, with request code
	 * -1. Dismissing the dialog finishes the whole activity.
	 */
	private void handleGooglePlayServicesError(int resultCode) {
		if (resultCode != ConnectionResult.SUCCESS) {
			try {
				Dialog d = GooglePlayServicesUtil.getErrorDialog(resultCode, getActivity(), -1);

				d.setOnDismissListener(new DialogInterface.OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						getActivity().finish();
					}
				});

				d.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onActiveRasterLayerTilesFrameChanged(int frame, int framesCount, long frameTime) {
		if (currentLayerTime != null) {
			if (mMapView.getWSIMap().getActiveRasterLayer().getName().equals("None")) {
				frameTime = System.currentTimeMillis();

				Date derk = new Date(frameTime);

				Calendar calendar = Calendar.getInstance();
				calendar.setTime(derk);
				calendar.setLenient(true);

				// Round to the nearest 5 minutes
				int unroundedminute = calendar.get(Calendar.MINUTE);
				int mod = unroundedminute % 5;
				calendar.add(Calendar.MINUTE, mod < 3 ? -mod : (5 - mod));

				// Get milliseconds since Jan 1. 1970
				frameTime = calendar.getTimeInMillis();
			}

			Calendar cal = Calendar.getInstance(Locale.ENGLISH);
			cal.setTimeInMillis(frameTime);
			// Formatted with English settings and lowercased, so the am/pm marker appears in
			// lowercase.
			String tempt = android.text.format.DateFormat.format("hh:mmaaa", cal).toString();

			currentLayerTime.setText("as of " + tempt.toLowerCase(Locale.ENGLISH));
		}
	}

	@Override
	public void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode mode) {
		Log.d(TAG, "onActiveRasterLayerDataDisplayModeChanged :: data display mode = " + mode);
	}

	@Override
	public void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode mode) {
		Log.d(TAG, "onActiveRasterLayerTimeDisplayModeChanged :: time display mode = " + mode);
	}

	@Override
	public void onActiveRasterLayerTilesUpdateFailed() {
		Log.d(TAG, "onActiveRasterLayerTilesUpdateFailed");

		if (!isHidden()) {
			showTilesUpdatedFailedDialog();
		}
	}

	@Override
	public void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay) {
		Log.d(TAG, "onGeoOverlayUpdated :: GEO overlay = " + geoOverlay.getName());

		if (!isHidden()) {
			hideGeoDataUpdatedFailedDialog();
		}
	}

	@Override
	public void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay) {
		Log.d(TAG, "onGeoOverlayUpdateFailed :: GEO overlay = " + geoOverlay.getName());

		if (!isHidden()) {
			showGeoDataUpdatedFaildedDialog();
		}
	}

	@Override
	public boolean onShowGeoCalloutView(View geoCalloutView) {
		ViewGroup calloutHolderView = (ViewGroup) getView().findViewById(R.id.map_fragment_geo_callout_holder);

		calloutHolderView.addView(geoCalloutView);

		return true;
	}

	@Override
	public void onDismissGeoCalloutView() {

	}

	/**
	 * Registered on the fragment root in sortViewCreation and removed in onDestroyView. It
	 * refreshes the layer UI and default zoom only when the isHidden field is set while the
	 * fragment reports not hidden, then clears the field, so this runs once for each such change.
	 */
	ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {

		@Override
		public void onGlobalLayout() {
			if (!isHidden()) {
				if (isHidden) {

					isHidden = false;

					configureUIForCurrentLayer();
					setDefaultZoomLevelIfNecessary();
				}
			}
		}
	};

}
