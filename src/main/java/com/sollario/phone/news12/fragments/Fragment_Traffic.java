package com.sollario.phone.news12.fragments;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.example.news12volleydownloader.customobjects.CO_TrafficCamLocation;
import com.example.news12volleydownloader.customobjects.CO_TrafficCams;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;
import com.google.android.gms.maps.model.UrlTileProvider;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.inrix.sdk.GasStationManager;
import com.inrix.sdk.ICancellable;
import com.inrix.sdk.IncidentsManager;
import com.inrix.sdk.InrixCore;
import com.inrix.sdk.TileManager;
import com.inrix.sdk.model.GasStation;
import com.inrix.sdk.model.GasStationCollection;
import com.inrix.sdk.model.GeoPoint;
import com.inrix.sdk.model.Incident;
import com.inrix.sdk.model.RoutesCollection;
import com.inrix.sdk.utils.AddressLocator;
import com.inrix.sdk.utils.UserPreferences;
import com.inrix.sdk.utils.ZoomLevel;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.TrafficCameraListActivity;
import com.sollario.phone.news12.activities.TrafficGasStationListActivity;
import com.sollario.phone.news12.components.CircularLayoutFunctions;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.dialogs.TrafficIncidentDescriptionDialog;
import com.sollario.phone.news12.dialogs.TrafficWarningDialog;
import com.sollario.phone.news12.dialogs.Traffic_Message_Dialog;
import com.sollario.phone.news12.traffic.GasClusterItem;
import com.sollario.phone.news12.traffic.GasIconMarkers;
import com.sollario.phone.news12.traffic.GasPrice;
import com.sollario.phone.news12.traffic.IncidentIconMarkers;
import com.sollario.phone.news12.traffic.IncidentViewModel;
import com.sollario.phone.news12.traffic.MapIncidentItem;
import com.sollario.phone.news12.traffic.MapStateListener;
import com.sollario.phone.news12.traffic.MarkerPopupadapter;
import com.sollario.phone.news12.traffic.RefreshNotifier;
import com.sollario.phone.news12.traffic.SessionIncidentCache;
import com.sollario.phone.news12.traffic.TileRouteOverlay;
import com.sollario.phone.news12.traffic.TouchableMapFragment;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sollario.phone.news12.widget.ScrollViewStopped;
import com.sentinelbd.news12.R;

import java.io.FileOutputStream;
import java.io.ObjectOutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * Acts as its own listener for map clicks, location changes, marker and info-window clicks,
 * compass sensor events, incident report callbacks from the dialogs, circle-layout buttons and the
 * action bar refresh button. All these callbacks share the fields below, and most methods wrap
 * their work in a catch that only prints, so a call made before mapReady has built the map,
 * renderers and managers fails quietly.
 */
@SuppressWarnings({ "deprecation", "unused" })
public class Fragment_Traffic extends BaseFragment implements GoogleMap.OnMapClickListener, GoogleMap.OnMyLocationChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener, SensorEventListener, Listeners.IncidentReportCallback, CircularLayoutFunctions.TrafficButtonCallback, News12ActionBar.ActionBarContextButtonListener
{
	// Shared action bar owned by MainActivity; this fragment swaps its listeners and buttons
	// between the map, routes and pick-location modes, and setupActionBar puts the map-mode
	// buttons back.
	private News12ActionBar _actionBar;
	
	// Created on the first incident report and reused afterwards; its results go to
	// GeocoderCallbackListener, which opens the report dialog.
	private AddressLocator _addressLocator;
	
	private AdView _advert;

	public BaseAdapter _camListAdapter;

	public ArrayList<CO_TrafficCam> _camerasAroundCamera;

	// Latest list from the around-location camera download; the cameras button serializes it to a
	// private file before opening the camera list screen.
	public ArrayList<CO_TrafficCam> _camerasAroundMe;

	// Display density, used to turn the 75 dp width of a time label into pixels; at density 2.0 a
	// label is 150 px wide.
	private float _density;

	// Full-map overlay that hosts the exploded incident circle; while it is visible map gestures
	// are disabled, and tapping it hides it and turns gestures back on.
	private RelativeLayout _dimOverlay;

	// Clusters gas-station markers; its items are replaced by each gas download and reclustered on
	// every camera change.
	private ClusterManager<GasClusterItem> _gasClusterManager;

	private GasStationManager _gasManager;

	// Gas renderer whose visible flag is set from the zoom level and from plain-map mode.
	private GasIconMarkers _gasRender;

	// Pending gas request, cancelled before a new one starts and in onDestroy, so an older
	// response cannot replace a newer one.
	private ICancellable _gasRequest;

	// GPS prompt; null means none has been built, which checkGPSEnabled uses to decide between
	// building a new prompt and reshowing this one.
	private AlertDialog _gpsDialog;

	// Clusters incident markers; its items are rebuilt from _localCache by
	// updateIncidentClusterItems.
	private ClusterManager<MapIncidentItem> _incidentClusterManager;

	// Incident renderer whose visible flag follows the zoom threshold of 9 and plain-map mode.
	private IncidentIconMarkers _incidentRender;

	private IncidentsManager _incidentsManager;

	private IncidentsManager.IncidentRadiusOptions _incidentsOptions;

	// Pending incident request, cancelled before each new request and in onDestroy.
	private ICancellable _incidentsRequest;

	// Map centre at which cameras were last requested; compared with the current centre to decide
	// when to fetch again.
	private Location _lastCameraPoint;

	// Centre of the last gas request; set on the first check and then only when a gas result
	// arrives.
	private Location _lastGasPoint;

	// Centre of the last incident request; set on the first check and then only when an incident
	// result arrives, and reused by the five-minute refresh and the refresh button.
	private Location _lastIndidentPoint;
	
	// Live video item
	private CO_NavigationItem _liveFeed;

	// Session cache of incident view models keyed by incident id; the incident clusters, the
	// description dialog and the exploded circle all read from it, so a report, review or delete
	// only shows on the map after this cache is changed and updateIncidentClusterItems runs.
	private SessionIncidentCache _localCache;

	// The map; null until the map fragment reports ready and again after onDestroy, which is why
	// response callbacks check it before drawing.
	private GoogleMap _map;

	// Child map fragment added under the tag "mapFrag"; its mapReadyListener is used once at
	// start-up and again when picking a location from the map.
	private TouchableMapFragment _mapFrag;

	private Button _mapTab;

	// Saved traffic cams read from the playlist store at start-up and handed to the camera list
	// screen.
	private ArrayList<CO_TrafficCam> _myTrafficCams;

	// Kept so onDestroy can remove it when the SDK never became ready.
	private InrixCore.OnInrixReadyListener _onInrixReadyListener;

	// Last incident cluster spread into the circle by a cluster tap.
	private Cluster<MapIncidentItem> _previousCluster;

	// Progress dialog for location and address lookups; showProgressDialog builds a new one each
	// time and hideProgressDialog dismisses and clears it.
	private ProgressDialog _progressDialog;
	
	private ProgressBar _progressDisplay;

	// Refreshes the traffic tiles by clearing the overlay's tile cache at the interval the tile
	// manager reports.
	private RefreshNotifier _refreshNotifier;

	private boolean _requestingCameras;

	private boolean _requestingGasStations;

	// True while an incident request is in flight; both the result and the error callbacks clear
	// it.
	private boolean _requestingIncidents;

	// Plus button in the header, visible and clickable only on the routes page, where it asks the
	// routes fragment to create a new place.
	private View _routesAddPlacePlusButton;

	private Button _routesButton;

	private ViewGroup _routesContainer;

	// Flipper whose child 0 is the map page and child 1 the routes container; back handling and
	// the refresh button branch on which child is shown.
	private ViewFlipper _routesFlipper;

	// Routes fragment, created the first time routes are shown and then kept for the life of this
	// fragment.
	private Fragment_Routes _routesFragment;

	private Button _routesTab;

	private ProgressDialog _spinnerDialog;

	private TileManager _tileManager;

	// Overlay options holding the URL tile provider; kept so resetTrafficTiles can add a fresh
	// overlay with the same provider.
	private TileOverlayOptions _tileOptions;

	// Draws a chosen route on the map; created on first display and cleared when leaving route
	// view.
	private TileRouteOverlay _tileRouteOverlay;

	private ViewGroup _timeContainer;

	// Labels of the time strip: "Now" followed by 96 quarter-hour times, so 97 entries; entry i
	// matches child i of the strip and entry i of _timestamps.
	private ArrayList<String> _times;

	// Epoch milliseconds for each label; entry 0 is the moment the strip was built.
	protected ArrayList<Long> _timestamps;

	private Button _trafficCamButton;
	
	private RelativeLayout _trafficLiveVideo;

	// Traffic tile overlay; resetTrafficTiles replaces it whenever the selected time changes or
	// the refresh button is pressed.
	private TileOverlay _trafficOverlay;

	// Last fix reported by the map's my-location layer; reviews and incident reports are refused
	// while it is null.
	public Location _yourLocation;

	// Address picked in pick-from-map mode; null until geocoding of the pin succeeds, and Save
	// refuses to finish while it is null.
	public Address addressFromMap;

	// Draggable pin in pick-from-map mode; while it is non-null, onBackButton treats picking as
	// still in progress.
	public Marker locationMarker;

	// Latest magnetometer values; a heading is computed only once both this and mGravity have
	// arrived.
	float[] mGeomagnetic;

	// Latest accelerometer values, paired with mGeomagnetic to build the rotation matrix.
	float[] mGravity;

	// Links each camera marker to its camera so an info-window tap can find it; guarded by its own
	// monitor and replaced by a new map in clearAllMarkers.
	private HashMap<Marker, CO_TrafficCam> mMarkerCamLinkage;

	// Page tracking data; its content type, hierarchy and page name are rewritten when switching
	// between the front and route pages before each page view is sent.
	protected CO_Omniture mOmniData;

	// Receiver of the pick-from-map result; set by pickLocationFromMap and cleared when picking
	// ends.
	private PickFromMapListener mPickListener;

	private CircularLayoutFunctions circleLayout;
	
	// Carries the 15-minute time strip refresh; see startTheClock.
	protected Handler mTimeRefresher;

	// Horizontal time strip that reports when scrolling stops, which is used to snap to and select
	// a time.
	private ScrollViewStopped mTimeScrollView;

	// Re-downloads incidents and gas stations at their last points every 300000 ms, five minutes.
	protected RefreshNotifier mTrafficIncidentRefreshNotifier;

	private FrameLayout mapHolder;

	private Dialog messageDialog;
	
	private ProgressDialog progressDialog;

	private TrafficWarningDialog trafficDialog;
	
	// Last heading, in whole degrees, read from the sensors; used to skip map turns of two degrees
	// or less.
	double previousReading;

	private LinearLayout footer;
	
	public RelativeLayout header;

	private TrafficIncidentDescriptionDialog incidentDialog;

	// Whether the compass box is on; onResume registers the sensors again when it is.
	private boolean _isUsingCompass = false;

	// Keeps the sensors from being registered twice or unregistered when not registered.
	private boolean _isSensorManagerRegistered = false;

	private SensorManager sensorManager = null;

	private SensorEventListener context;

	// True in pick-from-map mode: tiles and markers are hidden and map settle events start no
	// downloads.
	private boolean _plain_map = false;

	// Whether a route overlay is shown; back on the map page then clears it and returns to the
	// routes page.
	private boolean mShowingRoute = false;

	// Two miles, in metres
	private double mReviewingDistance = 3218.688;

	// Follow-me mode: each location fix recentres the map, and incident and gas downloads on
	// settle start at once instead of after the 1500 ms delay.
	private boolean _follow_me = false;

	// Current visibility of camera markers; showHideTrafficMarkers only walks the markers when the
	// wanted state differs from this.
	private boolean _cameraMarkersShowing = true;

	// Incident type codes the user wants; incidents of other types are dropped when a download is
	// cached.
	private ArrayList<Integer> _userPreferences = new ArrayList<Integer>();

	// False only when the user has turned every incident type off.
	private boolean _userpref_getincidents = true;
	private boolean _userpref_highres = true;
	private boolean _userpref_gas_stations = true;
	private boolean _userpref_cameras = true;

	// Holds the delayed download runnables; onMapUnsettled removes all of them, so moving the map
	// again within the 1500 ms delay drops the pending request.
	private Handler _staller = new Handler();
		
	// Builds the screen once the view exists. The order matters: the SDK is initialised before the
	// map is added, preferences are loaded before the map so the tile format is known, and the GMT
	// zone is set on the shared formatter before any tile URL uses it. The progress dialog shown
	// here stays up until the first location fix in onMyLocationChange, and any failure is only
	// printed, leaving the screen partly built.
	@Override
	public void sortActivityCreated(Bundle savedInstanceState)
	{
		try
		{
			mApplication.isInTraffic = true;
			getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
			context = this;
			_density = getResources().getDisplayMetrics().density;
			sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
			
			_localCache = new SessionIncidentCache();
			
	        ((MainActivity) getActivity()).showAdvert();
			
			// Tile start times are sent in GMT, matching the literal Z at the end of the pattern.
			_dateTimeFormat.setTimeZone(TimeZone.getTimeZone("GMT"));

			mOmniData = new CO_Omniture();
			mOmniData._contentTitle = "news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + " - traffic report, map, resources & stories";
			mOmniData._contentType = "front";
			mOmniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":traffic:front";
			mOmniData._pageName = "androidPhone - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + " - traffic report, map, resources & stories - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + ":traffic - front";

			InrixCore.initialize(getActivity().getApplicationContext());

			mTimeRefresher = new Handler();

			// Starts the 15-minute chain that rebuilds the time strip so past times drop off.
			startTheClock();
			
			View view = getView();
			loadUserPreferences();
			showProgressDialog(getString(R.string.traffic_determine_location));
			
			iconList = (LinearLayout) view.findViewById(R.id.traffic_icons_group);
			
			header = (RelativeLayout) view.findViewById(R.id.traffic_header);
			footer = (LinearLayout) view.findViewById(R.id.traffic_footer);
			mapHolder = (FrameLayout) view.findViewById(R.id.traffic_map_holder);
			_dimOverlay = (RelativeLayout) view.findViewById(R.id.dim_overlay);
			_timeContainer = (ViewGroup) view.findViewById(R.id.traffic_time_container);
			_routesFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
			_routesContainer = (ViewGroup) view.findViewById(R.id.container);
			_routesAddPlacePlusButton = view.findViewById(R.id.traffic_addplacebtn);
			mTimeScrollView = (ScrollViewStopped) view.findViewById(R.id.traffic_time_selector);
			_dimOverlay.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					v.setVisibility(View.INVISIBLE);
					_map.getUiSettings().setAllGesturesEnabled(true);
				}
			});

			// The live video item comes from the fragment arguments under "liveVideo"; the live
			// video button reads it when tapped.
			_liveFeed = (CO_NavigationItem) getArguments().getSerializable("liveVideo");
			mMarkerCamLinkage = new HashMap<Marker, CO_TrafficCam>();
			// Wires the toolbar and builds the first time strip; the map is added afterwards and
			// becomes ready asynchronously.
			initialiseToolbar(view);
			addMap();
			_myTrafficCams = new PlaylistGetItems(getActivity()).getTrafficCams("Saved_TrafficCams");
			onOmnitureCheck(mOmniData);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Points the shared action bar at this fragment before inflating; the view is inflated without
	// being attached to the container.
	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		setupActionBar();
		
		final View v = inflater.inflate(R.layout.fragment_traffic, container, false);
		return v;
	}
	
	// Clears any back-button listener left from pick mode, routes the refresh button to
	// contextButton and shows the menu and refresh buttons; viewNormalMap calls it again when
	// returning to the map.
	private void setupActionBar()
	{
		_actionBar = ((MainActivity) getActivity()).getActionBarNEWS12();
		_actionBar.setActionbarListener(null);
		_actionBar.setActionBarContextButtonListener(this);
		_actionBar.initalise(getActivity());
		_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.MENUBUTTON, News12ActionBar.ActionBarComponents.REFRESHBUTTON);
	}

	// Refresh is acted on only while the map page, flipper child 0, is showing; on the routes page
	// the press does nothing here.
	@Override
	public void contextButton(View v)
	{		
		if(_routesFlipper.getDisplayedChild() == 0)
			updateTraffic();
	}
	
	// Group of toolbar check boxes; the shared listener chooses the action from a box's position
	// in this group.
	private LinearLayout iconList;
	
	// One shared listener serves every box in iconList and picks the action by the box's index: 0
	// report, 1 time strip, 2 compass, 3 follow me, 4 cameras, 5 full screen. Reordering the boxes
	// in the layout therefore changes what each box does. The cameras, routes and live video
	// buttons get their own click listeners, and the time strip is built last.
	private void initialiseToolbar(View view)
	{
		CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				// Index of the box within iconList, not a view id.
				int checkedId = iconList.indexOfChild(buttonView);
				
				switch (checkedId) {
				case 0: //Report incident
					Log.d("Morgan","ID is " + checkedId );
					if (isChecked)
					{
						CameraPosition cameraPosition = _map.getCameraPosition();

						// At zoom 9 or less the visible area is too wide to place a report, so the
						// box is unchecked again; at zoom 9.5 the address of the map centre is
						// looked up and the report dialog follows from the geocoder callback.
						if (cameraPosition.zoom <= _incidentZoomLevelThreshold)
						{
							buttonView.setChecked(false);
							Toast.makeText(getActivity(), "Visible area too large to pinpoint incident. Please zoom in and try again", Toast.LENGTH_LONG).show();
						}
						else
						{
							Location cameraLocation = new Location("");
							cameraLocation.setLatitude(cameraPosition.target.latitude);
							cameraLocation.setLongitude(cameraPosition.target.longitude);
							
							grabAddressFromInrix(cameraLocation);
						}
					}
					break;
				case 1: //Time warp
					Log.d("Morgan","ID is " + checkedId );
					// The time strip toggles on every change regardless of isChecked, following
					// the container's current visibility.
					boolean show = (_timeContainer.getVisibility() != View.VISIBLE);
					_isTimeShowing = show;
					_timeContainer.setVisibility(show ? View.VISIBLE : View.GONE);
					if (show)
					{
						// A recordedwidth of -1 means the blank padding after the labels has not
						// been sized; a one-shot global layout listener waits until the strip has
						// a width and then pads it.
						if (recordedwidth == -1)
						{
							mTimeScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
					
								@Override
								public void onGlobalLayout()
								{
									onPostLayout(this);
					
								}
							});
						}
					}
					break;
				case 2: //Compass
					Log.d("Morgan","ID is " + checkedId );
					if (isChecked)
					{
						_isUsingCompass = true;
						registerCompassSensor();
						displayToast(getActivity().getString(R.string.traffic_compass_dirup), Toast.LENGTH_SHORT);
					}
					else
					{
						_isUsingCompass = false;
						unregisterCompassSensor();
						displayToast(getActivity().getString(R.string.traffic_compass_northup), Toast.LENGTH_SHORT);
						// Turning the compass off rotates the map back to bearing 0 over 100 ms,
						// keeping target, zoom and tilt.
						_map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(_map.getCameraPosition().target, _map.getCameraPosition().zoom, _map.getCameraPosition().tilt, 0)), 100, null);
					}
					break;
				case 3: //Follow me
					Log.d("Morgan","ID is " + checkedId );
					_follow_me = isChecked;
					break;
				case 4: //Cam button
					viewCameras();
					// The camera box acts as a button: it opens the camera list and then clears
					// itself.
					buttonView.setChecked(false);
					break;
				case 5: //Fullscreen
					Log.d("Morgan","ID is " + checkedId );
					// Full screen hides only the header and footer; the toolbar boxes stay.
					fullscreen(isChecked);
					break;
				default:
					Log.d("Morgan","Fail");
					break;
				}
			}
		};
		
		for(int i = 0;i < iconList.getChildCount(); i++)
		{
			CheckBox box = (CheckBox) iconList.getChildAt(i);
			box.setOnCheckedChangeListener(checkListener);
		}

		_trafficCamButton = (Button) view.findViewById(R.id.traffic_cameras_button);
		_trafficCamButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Log.d("Quinn","Launch traffic camera activity");
				viewCameras();
			}
		});
		_routesButton = (Button) view.findViewById(R.id.traffic_routes_button);
		_routesButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The time strip is rebuilt before leaving so a chosen time that has passed is
				// reset to now.
				populateTimeLine(false);
				viewRoutes(false);
				// Tracking data switches to the route page before the page view is sent.
				mOmniData._contentType = "route";
				mOmniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":traffic:route";
				mOmniData._pageName = "androidPhone - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + " - traffic report, map, resources & stories - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + ":traffic - route";
				onOmnitureCheck(mOmniData);
			}
		});
		
		_trafficLiveVideo = (RelativeLayout) view.findViewById(R.id.traffic_live_video);
		_trafficLiveVideo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				((MainActivity) getActivity()).hasOpenedNewActivity = true;
				((MainActivity) getActivity()).showSpinnerDialog();
				// The live feed's link, title and tracking data are copied into the item passed to
				// the video activity.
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
		// firstTime true builds the labels without padding or scrolling, since the strip has no
		// width yet.
		populateTimeLine(true);
	}
	
	// Opens the camera list for the cameras from the last around-location download, with no index
	// and not in solo mode.
	private void viewCameras()
	{
		openTrafficCam(-1, "TODODODODODODODODOD", _camerasAroundMe, false);
	}
	
	// Also toggles the spacer view under the strip so the layout keeps room for it; when shown
	// before any padding exists, the padding is sized after the next layout.
	public void showHideTimeContainer(boolean show)
	{
		try
		{
			if (show)
				if(recordedwidth == -1)
				{
					mTimeScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
					{
				
						@Override
						public void onGlobalLayout()
						{
							onPostLayout(this);
				
						}
					});
				}
			_timeContainer.setVisibility(show ? View.VISIBLE : View.GONE);
			
			View emptyspace = getView().findViewById(R.id.timecontainerspace);
			emptyspace.setVisibility(show ? View.VISIBLE : View.GONE);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void showHideControls(boolean show)
	{
		iconList.setVisibility(show ? View.VISIBLE : View.GONE);
	}
	
	// Hides or restores the header and footer together; used by the full-screen box and by pick
	// mode.
	private void fullscreen(boolean makefullScreen)
	{
		int visibility = makefullScreen ? View.GONE : View.VISIBLE;
		header.setVisibility(visibility);
		footer.setVisibility(visibility);
	}
	
	// Remembers the time strip state so viewNormalMap can restore it after the routes page.
	private boolean _isTimeShowing = false;

	/*
	 * ======================================================================================================================== Map Setup
	 * ------------------------------------------------------------------------------------------------------------------------
	 */
	
	private void addMap()
	{
		// Adds the map fragment under the tag "mapFrag" inside mapHolder. When the fragment
		// reports its map, the listener stores it, marks the next location fix as the first one,
		// unregisters itself so it runs once and calls mapReady; viewRoutes and viewNormalMap
		// later find the fragment by that tag to detach and reattach it.
		FragmentManager manager = getChildFragmentManager();
		_mapFrag = new TouchableMapFragment();
		_mapFrag.mapReadyListener = new TouchableMapFragment.MapReadyListener()
		{
			@Override
			public void myMapIsReady()
			{
				_map = _mapFrag.getMap();
				_firstMapLoad = true;

				_mapFrag.mapReadyListener = null;
				mapReady();
			}
		};
		manager.beginTransaction().add(mapHolder.getId(), _mapFrag, "mapFrag").commit();
	}

	// Shows or hides the whole header view.
	public void hideShowAddButton(boolean isShow)
	{
		try
		{
			if(isShow)
				header.setVisibility(View.VISIBLE);
			else 
				header.setVisibility(View.GONE);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Configures the map and starts everything that depends on it: a fixed starting view, the
	// listeners this fragment implements, the gas and camera info-window adapter, the traffic
	// tiles once the SDK is ready, the two cluster managers and a settle listener that drives
	// downloads. It must run after _map is set, which addMap's ready callback ensures.
	private void mapReady()
	{
		try
		{
			Log.w("News12Traffic", "Map is ready!");
			SharedPreferences settings = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);

			// Fixed starting view at zoom 7 until the first location fix animates to zoom 15.
			_map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(40.919577, -72.932053), 7));
			// The map's own traffic layer stays off; flow colours come from the tile overlay added
			// by checkInrixReady.
			_map.setTrafficEnabled(false);
			_map.setBuildingsEnabled(false);
			_map.setIndoorEnabled(false);

			_map.setOnMapClickListener(this);
			// The my-location layer feeds onMyLocationChange; its button, the zoom controls and
			// the map toolbar are hidden.
			_map.setMyLocationEnabled(true);
			_map.setOnMarkerClickListener(this);
			_map.setOnInfoWindowClickListener(this);
			_map.getUiSettings().setMyLocationButtonEnabled(false);
			_map.getUiSettings().setZoomControlsEnabled(false);
			_map.getUiSettings().setMapToolbarEnabled(false);
			_map.setOnMyLocationChangeListener(this);
			
			// Info windows for gas and camera markers; pick mode swaps this adapter out and
			// cleanUpFromPickingFromMap restores it.
			setWindowAdapterForGasAndCameras();
			
			// Traffic tiles
			checkInrixReady();

			// Incident and gas station clustering
			setupClusterManagers();

			// Each camera move updates marker visibility for the new zoom and lets both cluster
			// managers recluster.
			GoogleMap.OnCameraChangeListener camChangeListener = new GoogleMap.OnCameraChangeListener()
			{
				@Override
				public void onCameraChange(CameraPosition cameraPosition)
				{
					checkMarkerZoomLevel(cameraPosition.zoom);
					_incidentClusterManager.onCameraChange(cameraPosition);
					_gasClusterManager.onCameraChange(cameraPosition);
				}
			};
			
			// The state listener turns raw camera changes into settle and unsettle events;
			// settling runs the three distance checks unless the map is in plain pick mode.
			new MapStateListener(getActivity(), _map, _mapFrag, camChangeListener)
			{
				@Override
				public void onMapUnsettled()
				{
					// Dropping the delayed downloads here means only the spot where the user stops
					// moving the map triggers a fetch.
					_staller.removeCallbacksAndMessages(null);
				}
				
				@Override
				public void onMapSettled()
				{
					if (!_plain_map)
					{
						checkLastIncidentsPosition();
						checkLastGasPosition();
						checkLastCamerasPosition();
					}
				}
				
				@Override
				public void onMapReleased()
				{
				}
				
				@Override
				public void onMapTouched()
				{
				}
			};
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// The managers and tiles need the SDK ready. If it is not, a listener runs the same two steps
	// later and removes itself; it is also kept in a field so onDestroy can remove it when ready
	// never comes.
	private void checkInrixReady()
	{
		try
		{
			if (!InrixCore.isReady())
			{
				Log.w("News12Traffic", "Waiting for Inrix to be ready");
				InrixCore.addOnInrixReadyListener(_onInrixReadyListener = new InrixCore.OnInrixReadyListener()
				{
					@Override
					public void onInrixReady()
					{
						Log.w("News12Traffic", "Inrix Ready");
						InrixCore.removeOnInrixReadyListener(this);
						setupInrixManagers();
						addTrafficTiles();
					}
				});
			}
			else
			{
				Log.w("News12Traffic", "Inrix Ready");
				setupInrixManagers();
				addTrafficTiles();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Takes the incident, gas and tile managers from the SDK and starts a notifier that
	// re-requests incidents and gas stations at their last points; a point still null is skipped.
	private void setupInrixManagers()
	{
		try
		{
			_incidentsManager = InrixCore.getIncidentsManager();
			_gasManager = InrixCore.getGasStationManager();
			_tileManager = InrixCore.getTileManager();

			mTrafficIncidentRefreshNotifier = new RefreshNotifier(new RefreshNotifier.OnRefreshListener()
			{
				@Override
				public boolean onRefreshData(RefreshNotifier notifier)
				{
					if (_lastIndidentPoint != null) grabIncidents(_lastIndidentPoint);
					if (_lastGasPoint != null) grabGasStations(_lastGasPoint);
					return true;
				}
			});
			// 300000 ms is five minutes, counted from now for the first refresh.
			mTrafficIncidentRefreshNotifier.setRefreshPeriod(300000L);
			mTrafficIncidentRefreshNotifier.setLastUpdateTime(System.currentTimeMillis());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Clears the map and adds a tile overlay whose URLs come from the tile manager per tile. With
	// time index 0 the plain URL is used; otherwise a StartTime parameter built from _trafficDate
	// in GMT is appended, so choosing a time and calling resetTrafficTiles makes new tiles ask for
	// that time. The overlay then gets a refresh notifier set to the tile manager's interval.
	private void addTrafficTiles()
	{
		try
		{
			if (_map != null)
			{
				// clear removes every marker and overlay already on the map.
				_map.clear();
			}
			// Opacity 80 and the speed bucket id are fixed; the format is picked from the
			// high-resolution preference.
			final TileManager.TileOptions options = new TileManager.TileOptions().setOpacity(80).setSpeedBucketId(364253195).setFormat(_userpref_highres ? 0 : 1);
			_tileOptions = new TileOverlayOptions();
			_tileOptions.visible(true);
			_tileOptions.tileProvider(new UrlTileProvider(256, 256)
			{
				@Override
				public final URL getTileUrl(int x, int y, int zoom)
				{
					URL url = null;

					// A zoom the tile utilities reject returns a null URL, which gives no tile for
					// that square.
					if (ZoomLevel.valid(zoom))
					{
						// The one options object is changed for each zoom and tile URLs may be
						// requested from several threads, so the lock keeps one tile's frc level
						// and pen width from leaking into another tile's URL.
						synchronized (options)
						{
						options.setFrcLevel(ZoomLevel.getFrcLevel(zoom));
						options.setPenWidth(ZoomLevel.getPenWidth(zoom));

						try
						{
							url = (_currentlySelectedTimeIndex == 0) ? new URL(_tileManager.getTileUrl(x, y, zoom, options)) : new URL(_tileManager.getTileUrl(x, y, zoom, options) + "&StartTime=" + _dateTimeFormat.format(_trafficDate.getTime()));
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						}
					}
					return url;
				}
			});

			Log.i("News12Downloader", "Adding Traffic Tiles...");
			if (_map != null)
			{
				_trafficOverlay = _map.addTileOverlay(_tileOptions);
				_refreshNotifier = new RefreshNotifier(new RefreshHandler(_trafficOverlay));
				// The refresh period is the tile manager's interval for tile fetches, in
				// milliseconds.
				_refreshNotifier.setRefreshPeriod(InrixCore.getTileManager().getRefreshInterval(TileManager.Actions.GET_TILE, TimeUnit.MILLISECONDS));
				_refreshNotifier.setLastUpdateTime(System.currentTimeMillis());
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Forces tiles to be fetched again after a new time is chosen or on refresh: the cached tiles
	// are dropped, the overlay removed and a new overlay added from the same options and provider.
	// Does nothing until addTrafficTiles has created the first overlay.
	private void resetTrafficTiles()
	{
		try
		{
			if (_trafficOverlay != null)
			{
				_trafficOverlay.clearTileCache();
				_trafficOverlay.remove();
				_trafficOverlay = _map.addTileOverlay(_tileOptions);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Static and holding only a weak reference, so the notifier does not keep the overlay or this
	// fragment reachable; once the overlay is collected it returns false and does nothing.
	static class RefreshHandler implements RefreshNotifier.OnRefreshListener
	{
		private WeakReference<TileOverlay> tileOverlay;

		/**
		 * Initializes a new instance of the RefreshHandler class.
		 * 
		 * @param tileOverlay
		 *            The tile overlay whose cache is cleared on refresh
		 */
		public RefreshHandler(TileOverlay tileOverlay)
		{
			this.tileOverlay = new WeakReference<TileOverlay>(tileOverlay);
		}

		@Override
		public boolean onRefreshData(RefreshNotifier notifier)
		{
			if (this.tileOverlay.get() == null) { return false; }

			this.tileOverlay.get().clearTileCache();
			return true;
		}
	}

	// Switches plain-map mode: hiding sets both renderer flags false and hides the camera pins,
	// while showing recomputes visibility from the current zoom instead of turning everything on.
	private void hideMapEntitiesAndOverlays(boolean showEntities)
	{
		try
		{
			_plain_map = !showEntities;
			if(_trafficOverlay != null)
				_trafficOverlay.setVisible(showEntities);
			
			if(!showEntities)
			{
				// Plain map
				if(_incidentRender != null)	_incidentRender.visible = false;
				if(_gasRender != null)		_gasRender.visible = false;
				showHideTrafficMarkers(false);
			}
			else
			{
				checkMarkerZoomLevel(_map.getCameraPosition().zoom);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Each layer is visible only above its own threshold: incidents above 9, cameras above 12, gas
	// stations above 13. At zoom 12.5 incidents and cameras show but gas stations do not, and at
	// zoom 9 none of them show. In plain-map mode nothing changes here.
	private void checkMarkerZoomLevel(float zoomLevel)
	{
		try
		{
			if(!_plain_map)
			{
				if(zoomLevel <= _incidentZoomLevelThreshold)
				{
					_incidentRender.visible = false;
				}
				else
				{
					_incidentRender.visible = true;
				}
				if(zoomLevel <= _gasZoomLevelThreshold)
				{
					_gasRender.visible = false;
				}
				else
				{
					_gasRender.visible = true;
				}
				if (zoomLevel <= _cameraZoomLevel)
				{
					showHideTrafficMarkers(false);
				}
				else
				{
					showHideTrafficMarkers(true);
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	public boolean MAP_ON = true;
	// Master switch checked before every around-location camera download.
	public boolean CAMS_ON = true;
	
	// Sets visibility on every camera pin, but only when the wanted state differs from
	// _cameraMarkersShowing, so repeated calls on each camera move cost nothing.
	private void showHideTrafficMarkers(boolean show)
	{
		try
		{
			if (_cameraMarkersShowing != show)
			{
				synchronized (mMarkerCamLinkage)
				{
					Set<Marker> markers = mMarkerCamLinkage.keySet();
					for (Marker m : markers)
						m.setVisible(show);
					
					_cameraMarkersShowing = show;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Radius passed to incident requests; checkLastIncidentsPosition refetches once the centre
	// moves half of it in miles.
	private int _incidentRadius = 20;

	private int _incidentRadius_half = 10;

	// Radius of gas requests, in miles by the unit passed with it.
	private int _gasStationRadius = 2;

	private int _incidentZoomLevelThreshold = 9;

	private int _gasZoomLevelThreshold = 13;

	// Radius of camera requests, also the distance in miles the centre must move before cameras
	// are fetched again.
	private int _cameraRadius = 10;

	private int _cameraZoomLevel = 12;
	
	private LatLng LONG_ISLAND = new LatLng(40.76446017477285, -73.40544923488649);

	private LatLng HERE = new LatLng(51.096183, 0.949159);
	
	private LatLng LONDON = new LatLng(51.504897, -0.114156);

	// Starting pin position in pick-from-map mode when there is no location fix.
	private LatLng DEBUG_HOME = LONG_ISLAND;
	
	// True until the first location fix after the map is ready; that fix centres the map on the
	// user.
	private boolean _firstMapLoad = true;

	/**
	 * Requests incidents again once the map centre has moved half the incident radius away from the last request.
	 */
	private void checkLastIncidentsPosition()
	{
		try
		{
			if (_map != null)
			{
				CameraPosition cameraPosition = _map.getCameraPosition();
				Location cameraLocation = new Location("");
				cameraLocation.setLatitude(cameraPosition.target.latitude);
				cameraLocation.setLongitude(cameraPosition.target.longitude);

				// The first settle fetches at once, with no distance check and no delay.
				if (_lastIndidentPoint == null)
				{
					_lastIndidentPoint = cameraLocation;
					grabIncidents(cameraLocation);
				}
				else
				{
					float dista = _lastIndidentPoint.distanceTo(cameraLocation);
					// Metres to miles: 16,093 m × 0.000621371192 ≈ 10.0 miles, which reaches the
					// 10-mile half radius and fetches; 15,000 m gives about 9.3 miles and does
					// not.
					double miles = dista * 0.000621371192;

					if (miles >= _incidentRadius_half)
					{
						// In follow-me mode the map keeps moving, so the fetch starts at once;
						// otherwise it waits 1500 ms on _staller, where a new unsettle event
						// removes it.
						if (_follow_me)
						{
							grabIncidents(cameraLocation);
						}
						else
						{
							Log.e("News12Traffic", "Request Incidents");
							// _lastIndidentPoint only moves when a result arrives, so a dropped or
							// failed request is tried again on the next settle.
							_staller.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									grabIncidents(cameraLocation);
								}
							}, 1500);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Cancels any earlier incident request so only the newest result is applied, then asks for
	// incidents within _incidentRadius of the location. On success the cache and clusters are
	// refilled with only the types in _userPreferences; with preferences 4 and 1, for example, a
	// type 6 incident is dropped. With no map, as after onDestroy, the result is ignored.
	private void grabIncidents(Location location)
	{
		Log.i("News12Traffic", "Grabbing Incidents...");
		try
		{
			if (_incidentsRequest != null) _incidentsRequest.cancel();

			_requestingIncidents = true;
			_incidentsOptions = new IncidentsManager.IncidentRadiusOptions(new GeoPoint(location.getLatitude(), location.getLongitude()), _incidentRadius);
			_incidentsRequest = _incidentsManager.getIncidentsInRadius(_incidentsOptions, new IncidentsManager.IIncidentsResponseListener()
			{
				@Override
				public void onResult(List<Incident> incident)
				{
					_requestingIncidents = false;
					if (_map != null)
					{
						if (DEBUG_MARKERS_ON)
						{
							_map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN)));
						}
						_lastIndidentPoint = location;
						// The local cache and clusters are rebuilt from each download; an
						// incident reported from this device keeps its flag on the server's copy.
						_localCache.clearCache();
						_incidentClusterManager.clearItems();
						int count = 0;
						for (Incident i : incident)
						{
							if (_userPreferences.contains(i.getType()))
							{
								_localCache.put(i);
								count++;
							}
						}

						Log.d("News12Traffic", "Incidents Downloaded " + incident.size() + " - Added: " + count);
						updateIncidentClusterItems();
					}
				}

				@Override
				public void onError(com.inrix.sdk.Error error)
				{
					Log.e("News12Traffic", "Failed to download Incidents - " + error.getErrorMessage());
					_requestingIncidents = false;
					// The error toast needs the activity, which is gone once the fragment is
					// detached.
					if (getActivity() != null) displayToast(getActivity().getString(R.string.traffic_incident_download_failure), Toast.LENGTH_SHORT);
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Called by the report dialog. Type 3 is handed to wrongTrafficColour instead of the switch's
	// options; the other known types choose preset report options and a tracking label, and the
	// road side is set before sending. The listener from incidentReported adds the accepted
	// incident to the local cache, and nothing is sent while the manager or location is missing.
	@Override
	public void reportIncident(final Location location, int type, IncidentsManager.RoadSide roadside)
	{
		Log.e("News12Traffic", "Reporting incident... ");
		try
		{
			if (_incidentsManager != null && location != null)
			{
				final String omnitureIncidentType;
				final int incidentType = type;
				IncidentsManager.IncidentReportOptions options;
				
				// The type codes match getDrawable and loadUserPreferences: 1 construction, 3
				// congestion (a wrong traffic colour), 4 accident, 6 police, 8 hazard.
				switch (incidentType)
				{
					case 1:
						omnitureIncidentType = "construction";
						options = IncidentsManager.IncidentReportOptions.getReportConstructionOptions();
						break;
					case 3:
						wrongTrafficColour(location);
						return;
					case 4:
						omnitureIncidentType = "accident";
						options = IncidentsManager.IncidentReportOptions.getReportAccidentOptions();
						break;
					case 6:
						omnitureIncidentType = "police";
						options = IncidentsManager.IncidentReportOptions.getReportPoliceOptions();
						break;
					case 8:
						omnitureIncidentType = "hazard";
						options = IncidentsManager.IncidentReportOptions.getReportHazardOptions();
						break;
					default:
						omnitureIncidentType = null;
						options = null;
						break;
				}

				options.setSideOfRoad(roadside);
				_incidentsManager.reportIncident(options, incidentReported(location, incidentType, omnitureIncidentType));
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/** Tracks an accepted report and shows it from the local cache until the next download. */
	private IncidentsManager.IIncidentReportListener incidentReported(final Location location, final int incidentType, final String omnitureIncidentType)
	{
		return new IncidentsManager.IIncidentReportListener()
				{
					@SuppressLint("SimpleDateFormat")
					@Override
					public void onResult(Incident data)
					{
						Log.e("News12Traffic", "Incident onResult");
						News12_TrackingHelper.TrafficIncidentReportTracking(getActivity(), omnitureIncidentType);
						// The cache entry's time is the moment of acceptance in UTC, formatted as
						// year-month-day, a T, hours:minutes:seconds and a literal Z.
						Calendar now = Calendar.getInstance();
						SimpleDateFormat zulu = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
						zulu.setTimeZone(TimeZone.getTimeZone("UTC"));
						// The stored position is the location the user reported from, with the
						// server's id and version so the entry can later be reviewed or deleted.
						_localCache.put(data.getId(), data.getVersion(), incidentType, location.getLatitude(), location.getLongitude(), zulu.format(now.getTime()));
						
						updateIncidentClusterItems();
					}

					@Override
					public void onError(com.inrix.sdk.Error arg0)
					{
					}
				};
	}

	// Confirms (true) or clears (false) an incident, but only within mReviewingDistance, 3218.688
	// m: an incident 3,000 m away is sent, one 4,000 m away gets the too-far toast. Returns true
	// when the request was sent or an exception occurred and false when there is no fix or it is
	// too far; confirmBtn and clearBtn pass this back to the dialog. A successful review removes
	// the incident from the cache, so it disappears until the next download.
	@Override
	public boolean reviewIncident(final IncidentViewModel incidentModel, boolean confirmReport)
	{
		boolean reviewed = false;
		try
		{
			Log.e("News12Traffic", "Review Incident: " + confirmReport);
			Log.e("News12Traffic", incidentModel.getId() + " - " + incidentModel.getVersion());
			Log.d("Morgan", "incidentModel is null: " + (incidentModel == null));
			// No location fix is handled like being too far away.
			if (_yourLocation == null)
			{
				Toast.makeText(getActivity(), getString(R.string.traffic_incident_review_toofar), Toast.LENGTH_SHORT).show();
			}
			else
			{
				Location incLoc = new Location("Inrix");
				incLoc.setLatitude(incidentModel.getLatitude());
				incLoc.setLongitude(incidentModel.getLongitude());
				double dista = _yourLocation.distanceTo(incLoc);

				// Incidents can only be reviewed from nearby
				if (dista <= mReviewingDistance)
				{
					IncidentsManager.IncidentReviewOptions options = new IncidentsManager.IncidentReviewOptions(incidentModel.getId(), incidentModel.getVersion());
					options.setConfirmed(confirmReport);
					_incidentsManager.reviewIncident(options, new IncidentsManager.IIncidentReviewListener()
					{
						@Override
						public void onResult(Boolean success)
						{
							if (getActivity() != null) displayToast(getActivity().getString(R.string.traffic_incident_confirm_success), Toast.LENGTH_SHORT);
							_localCache.remove(incidentModel.getId());
							updateIncidentClusterItems();
						}

						@Override
						public void onError(com.inrix.sdk.Error error)
						{
							if (getActivity() != null) displayToast(getActivity().getString(R.string.traffic_incident_confirm_failure), Toast.LENGTH_SHORT);
							Log.e("News12Traffic", "Review Error: " + error.getErrorMessage());
						}
					});
					reviewed = true;
				}
				else
				{
					Toast.makeText(getActivity(), getString(R.string.traffic_incident_review_toofar), Toast.LENGTH_SHORT).show();
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			reviewed = true;
		}
		return reviewed;
	}

	// Deletes an incident by id and version; on success it is removed from the cache and the
	// clusters rebuilt, so it vanishes before the next download.
	@Override
	public void deleteIncident(final IncidentViewModel incidentModel)
	{
		Log.e("News12Traffic", "Deleting Incident...");
		try
		{
			IncidentsManager.IncidentDeleteOptions options = new IncidentsManager.IncidentDeleteOptions(incidentModel.getId(), incidentModel.getVersion());
			_incidentsManager.deleteIncident(options, new IncidentsManager.IIncidentDeleteListener()
			{
				@Override
				public void onResult(Boolean arg0)
				{
					_localCache.remove(incidentModel.getId());
					updateIncidentClusterItems();
				}

				@Override
				public void onError(com.inrix.sdk.Error error)
				{
					
					displayToast(getActivity().getString(R.string.traffic_incident_delete_failure), Toast.LENGTH_SHORT);
					Log.e("News12Traffic", "Delete Error: " + error.getErrorMessage());
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*
	 * ======================================================================================================================== Gas
	 * Stations
	 * ------------------------------------------------------------------------------------------------------------------------
	 */

	protected String selectedTime = "NOW";

	// Timestamp of the chosen time; populateTimeLine resets to now once it lies in the past.
	protected long selectedTimestamp = System.currentTimeMillis();

	// Index of the chosen label in the time strip, compared with the label's new index after a
	// rebuild.
	protected int selectedPos = 0;

	// Cancels any earlier gas request, then asks for stations within _gasStationRadius miles of
	// the location with fixed output and product options. A result with a list replaces all gas
	// cluster items and reclusters; a null collection or list leaves the old markers in place.
	// _lastGasPoint moves to the location on any result while the map exists.
	private void grabGasStations(Location location)
	{
		try
		{
			Log.e("News12Traffic", "Getting gas stations...");
			if (_gasRequest != null) _gasRequest.cancel();

			int outputOptions = 31;

			int productTypes = 65535;

			GasStationManager.GasStationsRadiusOptions params = new GasStationManager.GasStationsRadiusOptions(new GeoPoint(location.getLatitude(), location.getLongitude()), _gasStationRadius, UserPreferences.Unit.MILES, outputOptions, productTypes);
			_gasRequest = _gasManager.getGasStationsInRadius(params, new GasStationManager.IGasStationResponseListener()
			{
				@Override
				public void onResult(GasStationCollection gasStationCollection)
				{
					if (_map != null)
					{
						if (DEBUG_MARKERS_ON)
						{
							_map.addMarker(new MarkerOptions().position(new LatLng(location.getLatitude(), location.getLongitude())).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE)));
						}
						
						_lastGasPoint = location;
						
						if(gasStationCollection != null && gasStationCollection.getGasStations() != null)
						{
							_gasClusterManager.clearItems();
							
							for(GasStation g : gasStationCollection.getGasStations())
							{
								Log.e("News12Traffic", "Gas Station " + g.getID());
								_gasClusterManager.addItem(new GasClusterItem(g));
							}
							Log.e("News12Traffic", "Got gas stations: " + gasStationCollection.getGasStations().size());
							
							updateGasClusterItems();
						}
					}
				}
				
				@Override
				public void onError(com.inrix.sdk.Error error)
				{
					Log.e("News12Traffic", "Gas station error: " + error.getErrorMessage());
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Same pattern as the incident check, but only with gas stations enabled and zoom above 13,
	// and the refetch distance is 2 miles: a move of 3,300 m is about 2.05 miles and fetches,
	// 3,000 m is about 1.86 and does not.
	private void checkLastGasPosition()
	{
		try
		{
			if (_map != null && _userpref_gas_stations)
			{
				CameraPosition cameraPosition = _map.getCameraPosition();
				// At or below the threshold nothing is requested and the last point stays where it
				// was.
				if (cameraPosition.zoom <= _gasZoomLevelThreshold) return;
				Location cameraLocation = new Location("");
				cameraLocation.setLatitude(cameraPosition.target.latitude);
				cameraLocation.setLongitude(cameraPosition.target.longitude);
				
				if (_lastGasPoint == null)
				{
					_lastGasPoint = cameraLocation;
					grabGasStations(cameraLocation);
				}
				else
				{
					float dista = _lastGasPoint.distanceTo(cameraLocation);
					double miles = dista * 0.000621371192;
					Log.i("News12Traffic", "Gas Distance: " + miles);
					if (miles >= 2)
					{
						if (_follow_me)
						{
							grabGasStations(cameraLocation);
						}
						else
						{
							Log.e("News12Traffic", "Request Gas Stations");
							_staller.postDelayed(new Runnable()
							{
								@Override
								public void run()
								{
									grabGasStations(cameraLocation);
								}
							}, 1500);
						}
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*
	 * ======================================================================================================================== Cameras
	 * ------------------------------------------------------------------------------------------------------------------------
	 */

	private void checkLastCamerasPosition()
	{
		// Fetches cameras around the centre when cameras are enabled and zoom is above 12, on the
		// first settle and then after moving 10 miles or more. Unlike incidents and gas, the last
		// point is moved when the request is scheduled rather than when it answers, and follow-me
		// mode keeps the 1500 ms delay.
		try
		{
			if (_map != null && _userpref_cameras)
			{
				CameraPosition cameraPosition = _map.getCameraPosition();
				if (cameraPosition.zoom <= _cameraZoomLevel) return;
					
				Location cameraLocation = new Location("");
				cameraLocation.setLatitude(cameraPosition.target.latitude);
				cameraLocation.setLongitude(cameraPosition.target.longitude);
				
				if (_lastCameraPoint == null)
				{
					_lastCameraPoint = cameraLocation;
					downloadTrafficCamerasAroundLocation(cameraPosition.target);
				}
				else
				{
					float dista = _lastCameraPoint.distanceTo(cameraLocation);
					double miles = dista * 0.000621371192;
					Log.i("News12Traffic", "Camera Distance: " + miles);
					if (DEBUG_MARKERS_ON)
					{
						_map.addMarker(new MarkerOptions().position(new LatLng(cameraLocation.getLatitude(), cameraLocation.getLongitude())).icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW)));
					}
					if (miles >= _cameraRadius)
					{
						Log.e("News12Traffic", "Request Cameras...");
						_lastCameraPoint = cameraLocation;
						_staller.postDelayed(new Runnable()
						{
							@Override
							public void run()
							{
								downloadTrafficCamerasAroundLocation(cameraPosition.target);
							}
						}, 1500);
					}
				}
				
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Replaces all camera pins with one per camera in the result. Entries with a missing or empty
	// latitude or longitude, or an empty name, are skipped, and a value that does not parse as a
	// number skips only that camera. Each new pin is linked to its camera in mMarkerCamLinkage so
	// an info-window tap can open it.
	private void onCamerasDownloaded(Object object)
	{
		try
		{
			ArrayList<CO_TrafficCam> cameras = ((CO_TrafficCams)object).cams;
			_camerasAroundMe = cameras;
			
			// Old pins are removed and the link map replaced before the new pins are added.
			clearAllMarkers();
			
			if (cameras == null)
			{
				Log.e("News12Traffic", "Cameras was null");
			}

			synchronized (mMarkerCamLinkage)
			{
				for(CO_TrafficCam cam : cameras)
				{
					if(cam.latitude == null || cam.latitude.equals("") ||
						cam.longitude == null || cam.longitude.equals("") ||
										  cam.name.equals(""))
					{
						continue;
					}
					
					try
					{
						double lat = Double.parseDouble(cam.latitude);
						double lon = Double.parseDouble(cam.longitude);
					
						MarkerOptions markerOptions = new MarkerOptions()
							.position(new LatLng(lat, lon))
							.title(cam.name)
							.anchor(0.5f,0.5f)
							.snippet("Located on " + cam.name)
							.icon(BitmapDescriptorFactory.fromResource(R.drawable.traffic_camera_map_icon));
						
						Marker newMarker = _map.addMarker(markerOptions);
						mMarkerCamLinkage.put(newMarker, cam);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Requests cameras within _cameraRadius of the point; success and failure are ignored once the
	// fragment has no activity, so a late response does not reach a detached screen.
	private void downloadTrafficCamerasAroundLocation(LatLng location)
	{
		if (CAMS_ON)
		{
			try
			{
				PSDMFeedManager.getTrafficCamsAroundMe(location.latitude, location.longitude, _cameraRadius, new PSDMFeedManager.PSDMFeedListener()
				{
					@Override
					public void onSuccess(Object result)
					{
						if(getActivity() != null)
							onCamerasDownloaded(result);
					}
	
					@Override
					public void onFailure(DownloaderException volleyError)
					{
						if(getActivity() != null)
							News12ErrorHandler.handleVolleyError(getActivity(), volleyError);
					}

					@Override
					public void onCancelled()
					{
						
					}
				});
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}
	
	// Removes every camera pin from the map, then swaps in an empty link map under the same lock.
	private void clearAllMarkers() {
		synchronized (mMarkerCamLinkage) {
			Set<Marker> markers = mMarkerCamLinkage.keySet();
			for (Marker m : markers) {
				m.remove();
			}
			mMarkerCamLinkage = new HashMap<Marker, CO_TrafficCam>();
		}
	}
	
	// Keeps the adapter; the title is not stored.
	public void changeCamList(String camTitle, BaseAdapter adapter)
	{
		_camListAdapter = adapter;
	}

	// Creates a cluster manager and renderer each for incidents and gas stations on the same map.
	// An incident tap opens the description dialog for its cached model, a cluster tap spreads the
	// incidents in a circle, and a gas info-window tap opens the station detail screen; gas marker
	// and cluster taps are consumed with no action. The managers only see clicks because
	// onMarkerClick and onInfoWindowClick forward them.
	@SuppressLint("NewApi")
	private void setupClusterManagers()
	{
		try
		{
			// Incidents
			_incidentClusterManager = new ClusterManager<MapIncidentItem>(getActivity(), _map);
			_incidentRender = new IncidentIconMarkers(getActivity(), _map, _incidentClusterManager);
			_incidentClusterManager.setRenderer(_incidentRender);
			
			_incidentClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<MapIncidentItem>() {
				@Override
				public boolean onClusterItemClick(MapIncidentItem item) {
					Log.d("Morgan", "Single ID" + item.getId());
					try {
						// The cache holds the view model that review and delete need; it comes
						// from the last download or from a report made here.
						IncidentViewModel model = _localCache.get(item.getId());
						String tempT = null;
						if (item != null)
						{
							// The incident's start time is shown in the device's zone as
							// year-month-day, a T and hours:minutes:seconds.
							DateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
							tempT = format.format(item.getIncident().getStartTime());
						}
						incidentDialog = new TrafficIncidentDescriptionDialog.Builder(getActivity())
								.create()
								.withTime((tempT == null) ? model.getStartTime() : tempT)
								.withShortDescription((item != null) ? item.getIncident().getShortDescription() : "")
								.withIcon(getDrawable(item.getType()))
								.withFullDescription((item != null) ? item.getIncident().getFullDescription() : "")
								.withListener(new TrafficIncidentDescriptionDialog.IncidentDialogListener()
								{
				
									@Override
									public void deleteBtn(IncidentViewModel incident)
									{
										deleteIncident(incident);
									}
				
									@Override
									public boolean confirmBtn(IncidentViewModel incident)
									{
										return reviewIncident(incident, true);
									}
									
									@Override
									public boolean clearBtn(IncidentViewModel incident)
									{
										return reviewIncident(incident, false);
									}
								})
								.withIncident(model);
				
						Handler handler = new Handler();
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								incidentDialog.show();
							}
						}, 500);
					} catch (Exception e) {
						e.printStackTrace();
						
						// Any failure while building the dialog falls back to a toast saying the
						// incident was just reported.
						Toast.makeText(getActivity(), "This incident has just been reported. Please allow time for the submission to be processed.", Toast.LENGTH_LONG).show();
					}
					return true;
				}
			});
			
			_incidentClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<MapIncidentItem>() {
				@Override
				public boolean onClusterClick(Cluster<MapIncidentItem> cluster) {						
					explodeClusteredMarkers(cluster);
					_previousCluster = cluster;
					return true;
				}
			});
			
			// Gas stations
			_gasClusterManager = new ClusterManager<GasClusterItem>(getActivity(), _map);
			_gasRender = new GasIconMarkers(getActivity(), _map, _gasClusterManager);
			_gasClusterManager.setRenderer(_gasRender);
			
			_gasClusterManager.setOnClusterItemClickListener(new ClusterManager.OnClusterItemClickListener<GasClusterItem>() {
				@Override
				public boolean onClusterItemClick(GasClusterItem item) {
					return true;
				}
			});
			
			_gasClusterManager.setOnClusterClickListener(new ClusterManager.OnClusterClickListener<GasClusterItem>() {
				@Override
				public boolean onClusterClick(Cluster<GasClusterItem> cluster) {						
					return true;
				}
			});
						
			_gasClusterManager.setOnClusterItemInfoWindowClickListener(new ClusterManager.OnClusterItemInfoWindowClickListener<GasClusterItem>()
			{
				@Override
				public void onClusterItemInfoWindowClick(GasClusterItem item)
				{
					Log.e("Morgan", "Gas station item window clicked");
					// Brand, the joined street, city and zip code, the phone number and a price
					// list go to the station detail screen.
					Bundle extras = new Bundle();
					extras.putString("name", item.gasStation.getBrand());
					GasStation.Address address = item.gasStation.getAddress();
					extras.putString("address", address.getStreet() + ", " + address.getCity() + ", " + address.getZipCode());
					extras.putString("phone", address.getPhoneNumber());
					extras.putSerializable("products", getProducts(item.gasStation.getProducts()));
					
					((BaseActivity)getActivity()).hasOpenedNewActivity = true;
					Intent gasList = new Intent(getActivity(), TrafficGasStationListActivity.class);
					gasList.putExtras(extras);
					startActivityForResult(gasList, REFRESH_KILL);
					getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
					// Tells onInfoWindowClick that a gas item handled the tap, so it does not also
					// look for a camera.
					mMapMarkerInfoWinFound = true;
				}
			});
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Pass all the prices here
	private ArrayList<GasPrice> getProducts(List<GasStation.Product> products)
	{
		// Each product becomes a price row with its type, price as text and update date; a null
		// list, or a failure part way, adds a "No prices available" row, while an empty list gives
		// no rows.
		ArrayList<GasPrice> prices = new ArrayList<GasPrice>();
		try
		{
			if(products != null)
			{
				for(GasStation.Product elem : products)
				{
					GasPrice price = new GasPrice(elem.getType(), "" + elem.getPrice(), elem.getUpdateDateString());
					prices.add(price);
				}
			}
			else {
				GasPrice price = new GasPrice("No prices available", "", "");
				prices.add(price);
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			GasPrice price = new GasPrice("No prices available", "", "");
			prices.add(price);
		}
		return prices;
	}
	
	// Only reclusters; the items themselves are replaced by grabGasStations.
	private void updateGasClusterItems()
	{
		_gasClusterManager.cluster();
	}
	
	// Rebuilds every incident cluster item from _localCache and reclusters, so the map matches the
	// cache after a download, report, review or delete.
	private void updateIncidentClusterItems()
	{
		try
		{
			_incidentClusterManager.clearItems();

			for (IncidentViewModel i : _localCache.getAll())
			{
				_incidentClusterManager.addItem(new MapIncidentItem(i.getLatitude(), i.getLongitude(), i.getId(), i.getType(), i.getIncident()));				
			}
			
			_incidentClusterManager.cluster();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
		
	/**
	 * Shows the incidents of a small cluster in a circle over a dimmed map; large clusters show a message instead.
	 */
	private void explodeClusteredMarkers(final Cluster<MapIncidentItem> cluster)
	{
		try
		{
			// Clusters of 11 or more get the message dialog after 500 ms instead of a circle; a
			// cluster of exactly 10 still gets the circle.
			if (cluster.getSize() > 10)
			{
				_dimOverlay.setVisibility(View.INVISIBLE);
				_dimOverlay.removeAllViews();
			
				Handler handler = new Handler();
				handler.postDelayed(new Runnable()
				{
					public void run()
					{
						openMessageDialog();
					}
				}, 500);
			}
			else
			{
				_dimOverlay.setVisibility(View.VISIBLE);
				_map.getUiSettings().setAllGesturesEnabled(false);
			
				// Icons, incidents and cached view models are collected in the same order, so
				// index i in each list is the same incident.
				Iterator<MapIncidentItem> iterator = cluster.getItems().iterator();
				ArrayList<Drawable> icons = new ArrayList<Drawable>();
				ArrayList<Incident> incidents = new ArrayList<Incident>();
				ArrayList<IncidentViewModel> viewModels = new ArrayList<IncidentViewModel>();
				while (iterator.hasNext())
				{
					final MapIncidentItem element = iterator.next();
					icons.add(getDrawable(element.getType()));
					viewModels.add(_localCache.get(element.getId()));
					incidents.add(element.getIncident());
				}
				
				_dimOverlay.removeAllViews();
				// The previous circle's views are removed first; this fragment is passed in as the
				// button callback, and drawing waits 500 ms.
				circleLayout = new CircularLayoutFunctions(getActivity(), _dimOverlay, icons, incidents, viewModels, this);
			
				Handler handler = new Handler();
				handler.postDelayed(new Runnable(){
					public void run(){
						circleLayout.createTheCircle();
					}
				}, 500);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Maps an incident type code to its icon: 4 accident, 2 event, 8 hazard, 6 police, 1
	// construction, 3 congestion; any other code, or a failure loading, gives the close icon.
	private Drawable getDrawable(int type)
	{
		Drawable drawable1 = null;
		try
		{
			switch (type)
			{
				case 4:
					drawable1 = getResources().getDrawable(R.drawable.traffic_accident);
					break;
				case 2:
					drawable1 = getResources().getDrawable(R.drawable.traffic_event2);
					break;
				case 8:
					drawable1 = getResources().getDrawable(R.drawable.traffic_hazard);
					break;
				case 6:
					drawable1 = getResources().getDrawable(R.drawable.traffic_police);
					break;
				case 1:
					drawable1 = getResources().getDrawable(R.drawable.traffic_construction);
					break;
				case 3:
					drawable1 = getResources().getDrawable(R.drawable.traffic_congestion);
					break;
				default:
					drawable1 = getResources().getDrawable(R.drawable.icon_close);
					break;
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			drawable1 = getResources().getDrawable(R.drawable.icon_close);
		}
		return drawable1;
	}

	// Builds the large-cluster message dialog once and reuses it; the rounded background is set
	// after each show.
	private void openMessageDialog()
	{
		try
		{
			if (messageDialog == null)
			{
				messageDialog = new Traffic_Message_Dialog(getActivity());
			}
			messageDialog.show();
			messageDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners));
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}
	
	/**
	 * Sets up and opens the Incident Warning Information dialog.
	 * 
	 * @param address
	 *            The address of the selected map location
	 */
	private void openTrafficModal(String address)
	{
		try
		{
			trafficDialog = new TrafficWarningDialog(getActivity());
			trafficDialog.addCallback(this);
			
			// Without a location fix the report dialog is not opened, only a toast.
			if (_yourLocation == null)
			{
				displayToast("We were not able to determine your location at this time. Please enable location services on your device and try again.", Toast.LENGTH_LONG);
			}
			else
			{
				trafficDialog.setLocationWhenDialogOpened(_yourLocation);	
				trafficDialog.setIncidentAddress(address);
				trafficDialog.show();
				
				trafficDialog.getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.rounded_corners));
				// Dismissing the dialog unchecks the report box, because the toolbar listener only
				// acts on a change to checked.
				trafficDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
				{
					@Override
					public void onDismiss(DialogInterface dialog)
					{
						((CheckBox) getActivity().findViewById(R.id.traffic_report_incident)).setChecked(false);
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
	
	/*
	 * ========================================================================================================================
	 * Locations
	 * ========================================================================================================================
	 */
	
	public ArrayList<CO_TrafficCamLocation> _regions;

	/**
	 * Looks up the address of the given location and opens the incident dialog for it.
	 */
	private void grabAddressFromInrix(Location location)
	{
		if (location != null)
		{
			try
			{
				// Every GeocoderCallbackListener callback dismisses this dialog.
				showProgressDialog(getString(R.string.traffic_address_gettingaddress));
				
				if(_addressLocator == null)
					_addressLocator = new AddressLocator(getActivity(), new GeocoderCallbackListener());
				_addressLocator.getAddress(location);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * @param pickListener
	 */
	public void pickLocationFromMap(final PickFromMapListener pickListener)
	{
		try
		{
			// Stores the receiver, switches to the map page in full screen without controls, and
			// starts picking when the map fragment next reports ready after being reattached; the
			// listener clears itself so it fires once.
			this.mPickListener = pickListener;
			viewNormalMap(true, false, true);
			_mapFrag.mapReadyListener = new TouchableMapFragment.MapReadyListener() {

				@Override
				public void myMapIsReady()
				{
					_mapFrag.mapReadyListener = null;
					startPickingLocationFromMap();
				}
			};
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Turns the map into a location picker: the action bar gets Cancel and Save, the map goes
	// plain and a draggable pin is dropped at the last fix or DEBUG_HOME. Dragging swaps in
	// info-window adapters with hasAddress 0 while dragging, 1 while the lookup runs and 2 once
	// text is ready. Save hands addressFromMap to the listener only after a lookup has succeeded;
	// both buttons then clean up and return to the routes page.
	public void startPickingLocationFromMap()
	{
		try
		{
			_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.LEFTTEXT, News12ActionBar.ActionBarComponents.RIGHTTEXT);
			_actionBar.setLeftButtonText(getString(R.string.Cancel));
			_actionBar.setRightButtonText(getString(R.string.Save));
			_actionBar.findViewById(R.id.actionbar_image).setVisibility(View.GONE);
			_actionBar.findViewById(R.id.actionbar_alt_text).setVisibility(View.VISIBLE);
			((TextView) _actionBar.findViewById(R.id.actionbar_alt_text)).setText("Select Location");
			
			_actionBar.setActionbarListener(new News12ActionBar.ActionBarListener()
			{	
				@Override
				public void backButton()
				{
					mPickListener.cancelled();
					cleanUpFromPickingFromMap();
					viewRoutes(true);
				}
			});
			
			_actionBar.setActionBarContextButtonListener(new News12ActionBar.ActionBarContextButtonListener()
			{
				@Override
				public void contextButton(View v)
				{
					if (addressFromMap == null)
					{
						displayToast(getActivity().getString(R.string.traffic_address_markernotonaddress), Toast.LENGTH_SHORT);
					}
					else
					{
						mPickListener.addressSelected(addressFromMap);
						cleanUpFromPickingFromMap();
						viewRoutes(true);
					}
				}
			});
			
			// Plain map: no tiles, incidents, gas or camera pins, and settle events fetch nothing.
			hideMapEntitiesAndOverlays(false);

			final MarkerPopupadapter popup = new MarkerPopupadapter(LayoutInflater.from(getActivity()));
			
			final AddressLocator locator = new AddressLocator(getActivity(), new AddressLocator.AddressLocatorListCallback()
			{
				@Override
				public void onNoAddressFound()
				{
					Log.e("News12Traffic", "no address");
					popup.hasAddress = 2;
					popup.text = Html.fromHtml(getString(R.string.traffic_routefrommap_noAddress)).toString();
					_map.setInfoWindowAdapter(popup);
					locationMarker.showInfoWindow();
					addressFromMap = null;
				}
				
				@Override
				public void onNetworkError()
				{
					Log.e("News12Traffic", "no network");
					popup.hasAddress = 2;
					popup.text = Html.fromHtml(getString(R.string.traffic_routefrommap_networkError)).toString();
					_map.setInfoWindowAdapter(popup);
					locationMarker.showInfoWindow();
					addressFromMap = null;
				}
				
				@Override
				public void onGeocoderError()
				{
					popup.hasAddress = 2;
					popup.text = Html.fromHtml(getString(R.string.traffic_routefrommap_noAddress)).toString();
					_map.setInfoWindowAdapter(popup);
					locationMarker.showInfoWindow();
					addressFromMap = null;
				}
				
				@Override
				public void onAddressListFound(List<Address> addresses)
				{
					if (addresses != null)
					{
						try
						{
							// Only the first address is used: up to three lines are joined with an
							// escaped break, passed through Html.fromHtml and shown, and the
							// Address itself is kept for Save.
							Address currentAddress = addresses.get(0);
							String address = currentAddress.getAddressLine(0);
							if (currentAddress.getAddressLine(1) != null)
							{
								address += "&lt;br/&gt;" + currentAddress.getAddressLine(1);
							}
							if (currentAddress.getAddressLine(2) != null)
							{
								address += "&lt;br/&gt;" + currentAddress.getAddressLine(2);
							}
							
							MarkerPopupadapter popup = new MarkerPopupadapter(LayoutInflater.from(getActivity()));
							popup.hasAddress = 2;
							popup.text = Html.fromHtml(address).toString();
							_map.setInfoWindowAdapter(popup);
							locationMarker.showInfoWindow();
							addressFromMap = addresses.get(0);
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
					}
					
				}
			});
			
			LatLng defaultLocation = DEBUG_HOME;
			
			if (_yourLocation != null)
			{
				defaultLocation = new LatLng(_yourLocation.getLatitude(), _yourLocation.getLongitude());
			}
			
			_map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener()
			{
				@Override
				public void onMarkerDragStart(Marker arg0)
				{
					MarkerPopupadapter popup = new MarkerPopupadapter(LayoutInflater.from(getActivity()));
					popup.hasAddress = 0;
					_map.setInfoWindowAdapter(popup);
					locationMarker.showInfoWindow();
				}
				
				@Override
				public void onMarkerDragEnd(Marker marker)
				{
					Location location = new Location("");
					location.setLatitude(marker.getPosition().latitude);
					location.setLongitude(marker.getPosition().longitude);
					
					locator.getAddress(location);
					
					MarkerPopupadapter popup = new MarkerPopupadapter(LayoutInflater.from(getActivity()));
					popup.hasAddress = 1;
					_map.setInfoWindowAdapter(popup);
					locationMarker.showInfoWindow();
				}
				
				@Override
				public void onMarkerDrag(Marker arg0)
				{
				}
			});
			
			_map.setInfoWindowAdapter(popup);
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 15));
			_map.setInfoWindowAdapter(new MarkerPopupadapter(LayoutInflater.from(getActivity())));
			_map.animateCamera(CameraUpdateFactory.newLatLngZoom(defaultLocation, 12));
			
			Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.map_icon_pin_select_location);
			// The pin image is drawn at half size: a 96 × 96 source becomes 48 × 48.
			Bitmap halfSize = Bitmap.createScaledBitmap(bm, bm.getWidth() / 2, bm.getHeight() / 2, false);
			
			locationMarker = _map.addMarker(new MarkerOptions().position(defaultLocation).draggable(true).icon(BitmapDescriptorFactory.fromBitmap(halfSize)));
			_map.setInfoWindowAdapter(new MarkerPopupadapter(LayoutInflater.from(getActivity())));
			locationMarker.showInfoWindow();
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Undoes pick mode: restores the action bar image, tiles and markers, leaves full screen,
	// removes the pin and listener, restores the gas and camera info-window adapter and reclusters
	// both managers. Clearing locationMarker matters because onBackButton treats a non-null pin as
	// picking still in progress.
	public void cleanUpFromPickingFromMap()
	{
		try
		{
			_actionBar.findViewById(R.id.actionbar_image).setVisibility(View.VISIBLE);
			_actionBar.findViewById(R.id.actionbar_alt_text).setVisibility(View.GONE);
			showMapEntitiesAndOverlays(true);
			fullscreen(false);
			locationMarker.remove();
			locationMarker = null;
			mPickListener = null;
			setWindowAdapterForGasAndCameras();
			_incidentClusterManager.cluster();
			_gasClusterManager.cluster();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * @param on
	 */
	private void toggleProgressDialog(boolean on)
	{
		try
		{
			// A second "Loading..." dialog, separate from _progressDialog; created on first use
			// and then shown or dismissed.
			if (progressDialog == null)
			{
				progressDialog = new ProgressDialog(getActivity());
				progressDialog.setMessage("Loading...");
			}
			if (on)
			{
				progressDialog.show();
			}
			else
			{
				progressDialog.dismiss();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Called when the user touches the info window.
	 */
	@Override
	public void onInfoWindowClick(Marker marker)
	{
		// The flag is reset, then the gas manager handles the click; its item listener sets the
		// flag when the marker is a gas station, and otherwise the marker is looked up as a
		// camera.
		mMapMarkerInfoWinFound = false;
		_gasClusterManager.onInfoWindowClick(marker);
		
		// If nothing from gas was found
		if(!mMapMarkerInfoWinFound)
			cameraInfoMarkerClicked(marker);
	}
	
	private boolean mMapMarkerInfoWinFound;

	/**
	 * Called when the marker is touched
	 */
	@Override
	public boolean onMarkerClick(Marker marker)
	{
		// Both cluster managers receive the click; returning false keeps the map's default marker
		// handling.
		marker.showInfoWindow();
		_incidentClusterManager.onMarkerClick(marker);
		_gasClusterManager.onMarkerClick(marker);
		return false;
	}

	/**
	 * Called every time your location changes
	 */
	@Override
	public void onMyLocationChange(Location location)
	{
		try
		{
			if (_follow_me) {
				Log.e("News12Traffic", "Location Change");
				// Follow-me recentres on the fix with the current zoom and tilt.
				_map.moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(new LatLng(location.getLatitude(), location.getLongitude())).tilt(_map.getCameraPosition().tilt).zoom(_map.getCameraPosition().zoom).build()));
			}
				
			if (_routesFragment != null)
			{
				// The routes fragment is given every fix as well.
				_routesFragment.invokeLocationUpdate(location);
			}
			
			_yourLocation = location;
			
			// Only the first fix after the map is ready zooms to 15 on the user and closes the
			// start-up progress dialog.
			if (_firstMapLoad)
			{
				_firstMapLoad = false;
				LatLng myLatLng = new LatLng(_yourLocation.getLatitude(), _yourLocation.getLongitude());
				_map.animateCamera(CameraUpdateFactory.newLatLngZoom(myLatLng, 15.0f));
				hideProgressDialog();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}

	}
	
	/*
	 * ======================================================================================================================== GPS
	 * ------------------------------------------------------------------------------------------------------------------------
	 */

	/**
	 * Prompts the user to enable GPS when it is off.
	 */
	private void checkGPSEnabled()
	{
		try
		{
			LocationManager locManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			if (!locManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
			{
				// With GPS off the prompt is built once or reshown; with GPS on an open prompt is
				// closed and forgotten, so the next loss builds a new one.
				if (_gpsDialog == null)
				{
					showGPSDisabledAlertToUser();
				}
				else if (!_gpsDialog.isShowing())
				{
					_gpsDialog.show();
				}
			}
			else
			{
				if (_gpsDialog != null && _gpsDialog.isShowing())
				{
					updateLocation();
					_gpsDialog.dismiss();
					_gpsDialog = null;
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// The positive button opens the location settings screen, and coming back runs checkGPSEnabled
	// again from onResume. Cancel drops the prompt and, 15000 ms later if the fragment is still
	// attached, shows the progress dialog and checks again, so the prompt returns every 15 seconds
	// while GPS stays off.
	private void showGPSDisabledAlertToUser()
	{
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
		alertDialogBuilder.setMessage(getString(R.string.traffic_please_enable_gps)).setCancelable(true).setPositiveButton(getString(R.string.traffic_view_location_services), new DialogInterface.OnClickListener()
		{
			public void onClick(@SuppressWarnings("unused") DialogInterface dialog, @SuppressWarnings("unused") int id)
			{
				Intent callGPSSettingIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(callGPSSettingIntent);
			}
		});

		alertDialogBuilder.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, @SuppressWarnings("unused") int id)
			{
				if (isAdded() && getActivity() != null)
				{
					dialog.cancel();
					_gpsDialog = null;
					// Check again later

					Handler handler = new Handler();
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							if (isAdded() && getActivity() != null)
							{
								showProgressDialog(getString(R.string.traffic_determine_location));
								checkGPSEnabled();
							}
						}
					}, 15000);
					hideProgressDialog();
				}
			}
		});
		_gpsDialog = alertDialogBuilder.create();
		_gpsDialog.show();
	}

	private void updateLocation()
	{
		if (_map == null || _yourLocation != null) { return; }
	}

	@Override
	public void onMapClick(@SuppressWarnings("unused") LatLng arg0)
	{
	}
	
	/**
	 * Grab the camera information if a marker is clicked
	 * @param marker
	 */
	private void cameraInfoMarkerClicked(Marker marker) 
	{
		Log.d("Morgan", "Info window clicked");
		final ProgressDialog routeProgressDialog = new ProgressDialog(getActivity());
		
		try
		{
			synchronized (mMarkerCamLinkage)
			{
				// Only pins in mMarkerCamLinkage are cameras; for any other marker the unshown
				// progress dialog is just dismissed.
				CO_TrafficCam cam = mMarkerCamLinkage.get(marker);
				
				if(cam != null)
				{
					Log.e("Avery", "Found you: " + cam.webid + " - " + cam.displayName);
					routeProgressDialog.setMessage(getString(R.string.loading));
					routeProgressDialog.setCancelable(true);
					routeProgressDialog.setCanceledOnTouchOutside(true);
					// Cancelling the dialog cancels the last by-road camera requests.
					routeProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
					{
						@Override
						public void onCancel(DialogInterface dialog)
						{
							cancelDownloadCamsByRoad();
							dialog.dismiss();
						}
					});
					routeProgressDialog.show();
					downloadTrafficCamsByRoadForCameraClick(cam, routeProgressDialog);
				}
				else
				{
					Log.e("Avery", "Could not find camera");
					routeProgressDialog.dismiss();
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			routeProgressDialog.dismiss();
		}
	}
	
	private void cancelDownloadCamsByRoad()
	{
		PSDMFeedManager.cancelLastRequests(PSDMFeedManager.FEED.TRAFFIC_CAMS_BYROAD);
	}
	
	// Hands a camera list to TrafficCameraListActivity. The list is serialized to a private file
	// named from the shared-preferences name rather than put in the intent; the intent's bundle
	// carries the saved cams, the solo flag and, unless index is -1, the camera index. The
	// activity is started for result with REFRESH_KILL, and failures in either stage are only
	// printed.
	private void openTrafficCam(int index, String direction, ArrayList<CO_TrafficCam> trafficCamList, boolean isSolo)
	{
		try
		{
			final FileOutputStream fos = getActivity().openFileOutput("camsaround_" + News12Application.mSharedPreferencesName + ".bodge", Context.MODE_PRIVATE);
	
			try
			{
				final ObjectOutputStream os = new ObjectOutputStream(fos);
	
				os.writeObject(trafficCamList);
				os.close();
			}
			finally
			{
				// The file stream is closed in finally even when writing fails.
				fos.close();
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		
		try
		{
			((MainActivity)getActivity()).hasOpenedNewActivity = true;
			final Intent intent = new Intent(getActivity(), TrafficCameraListActivity.class);

			final Bundle cams = new Bundle();
		
			cams.putSerializable("myTrafficCams", _myTrafficCams);
		
			if (isSolo) {
				cams.putBoolean("isSolo", true);
			}
		
			if (index != -1) {
				cams.putInt("cameraIndex", index);
			}
				
			intent.putExtra("args", cams);
			startActivityForResult(intent, REFRESH_KILL);
			
			getActivity().overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/**
	 * @param camera
	 * @param otherCams
	 */
	private void openTrafficCam(CO_TrafficCam camera,CO_TrafficCams otherCams, final ProgressDialog progressDialog)
	{
		// Finds the tapped camera in its road list by webid and opens the list in solo mode at
		// that position; a null list becomes empty and a camera not found opens at index 0. With
		// webids a, b, c and a tap on b, the index is 1.
		try
		{
			if (otherCams == null) {
				otherCams = new CO_TrafficCams();
				otherCams.cams = new ArrayList<CO_TrafficCam>();
			}
			
			int index = 0;
			for (int i = 0, l = otherCams.cams.size(); i < l; i++) {
				CO_TrafficCam cam = otherCams.cams.get(i);
				if (camera.webid.equals(cam.webid)) {
					index = i;
					break;
				}
			}
			
			progressDialog.dismiss();	
			openTrafficCam(index, otherCams.direction, otherCams.cams, true);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			progressDialog.dismiss();
		}
	}
	
	/**
	 * @param camera
	 */
	private void downloadTrafficCamsByRoadForCameraClick(final CO_TrafficCam camera, final ProgressDialog progressDialog)
	{
		// Loads the other cameras on the tapped camera's road. Without a region or road id the
		// list opens at once in solo mode with no cameras, and the progress dialog is dismissed on
		// every path except cancellation, where the dialog's own cancel listener dismisses it.
		try
		{
			final String regionID = camera.regionID;
			final String roadID = camera.roadID;
			Log.d("Morgan","Region ID:" + regionID +", roadID :" + roadID);
			if (regionID == null || roadID == null || regionID.equals("") || roadID.equals(""))
			{
				progressDialog.dismiss();					
				openTrafficCam(0, "", new ArrayList<CO_TrafficCam>(), true);
				return;
			}
			PSDMFeedManager.getTrafficCamsByRoad(regionID, roadID, new PSDMFeedManager.PSDMFeedListener()
			{
				@Override
				public void onSuccess(Object result)
				{
					CO_TrafficCams mCamerasByRoad = (CO_TrafficCams)result;
					Log.e("News12Traffic", "Success: Region: " + regionID + " roadID: " + roadID + " camera count: " + mCamerasByRoad.cams.size());
					openTrafficCam(camera, mCamerasByRoad, progressDialog);
				}
		
				@Override
				public void onFailure(DownloaderException volleyError)
				{
					progressDialog.dismiss();
					if(getActivity() != null)
						News12ErrorHandler.handleVolleyError(getActivity(), volleyError);
				}

				@Override
				public void onCancelled()
				{
					
				}
			});
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
			progressDialog.dismiss();
		}
	}

	/*
	 * ======================================================================================================================== Compass
	 * ------------------------------------------------------------------------------------------------------------------------
	 */

	/**
	 * Register listeners for your compass
	 */
	private void registerCompassSensor()
	{
		// Listens to the magnetometer and accelerometer at UI rate, since both are needed for a
		// heading.
		if(sensorManager != null && !_isSensorManagerRegistered)
		{
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD), SensorManager.SENSOR_DELAY_UI);
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);

			_isSensorManagerRegistered = true;
		}
	}
	
	private void unregisterCompassSensor()
	{
		// One call removes this listener from both sensors.
		if(sensorManager != null && _isSensorManagerRegistered)
		{
			sensorManager.unregisterListener(this);
			_isSensorManagerRegistered = false;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy)
	{
		
	}
	
	/**
	 * Rotates the map to the device heading, ignoring changes of two degrees or less.
	 */
	@Override
	public void onSensorChanged(SensorEvent sensorEvent)
	{
		// No rotation without the my-location layer or a fix.
		if (_map == null || !_map.isMyLocationEnabled()) return;
		if (_map.getMyLocation() == null) return;

		if (sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			mGravity = sensorEvent.values;
		}
		if (sensorEvent.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
			mGeomagnetic = sensorEvent.values;
		}

		if (mGravity == null || mGeomagnetic == null) return;

		float R[] = new float[9];
		float I[] = new float[9];

		// When no rotation matrix can be built the reading is skipped.
		boolean success = SensorManager.getRotationMatrix(R, I, mGravity, mGeomagnetic);
		if (success) {
			float orientation[] = new float[3];
			SensorManager.getOrientation(R, orientation);

			// Azimuth arrives in radians from -π to π; negative degrees are moved into 0–360, so
			// -90 becomes 270.
			double degrees = Math.toDegrees(orientation[0]);
			if (degrees < 0) degrees += 360;

			// With a previous reading of 100 and a new one of 101.5 the map does not turn; with
			// 103 it turns to 103 over 60 ms. previousReading is updated either way, so slow drift
			// is measured from the last reading, not the last turn.
			if (Math.abs(degrees - previousReading) > 2.0) {
				_map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(_map.getCameraPosition().target, _map.getCameraPosition().zoom, _map.getCameraPosition().tilt, (float) Math.floor(degrees))), 60, null);
			}

			previousReading = Math.floor(degrees);
		}
	}

	/*
	 * ======================================================================================================================== Time Line
	 * ------------------------------------------------------------------------------------------------------------------------
	 */

	/**
	 * Builds the list of selectable times, from now to 24 hours ahead in quarter hours.
	 */
	private void populateTimeLine(boolean firstTime)
	{
		// Builds the labels and timestamps, the strip's child views and its touch and
		// scroll-stopped handlers; on later calls it also pads the strip and restores or resets
		// the chosen time.
		try
		{
			// Calculate time choices
			_nowDate = Calendar.getInstance();
			// Seconds are zeroed on both the now calendar and the selected traffic time.
			_nowDate.set(Calendar.SECOND, 0);

			_trafficDate.set(Calendar.SECOND, 0);

			final int[] rounds = { 0, 15, 30, 45 };
			int minutesNow = _nowDate.get(Calendar.MINUTE);
			// Rounds down to the quarter hour: minute 37 gives 37 / 15 = 2 and so 30, minute 59
			// gives 3 and so 45.
			int nearestTo = (int) Math.floor(minutesNow / 15);

			_nowDate.set(Calendar.MINUTE, rounds[nearestTo]);
			Log.e("News12Traffic", "NOW: " + _nowDate.get(Calendar.HOUR_OF_DAY) + ":" + _nowDate.get(Calendar.MINUTE));

			Calendar future = (Calendar) _nowDate.clone();

			// Populate time array
			_times = new ArrayList<String>();
			_times.add("Now");// This shall always be Now
			// Populate timestamps
			_timestamps = new ArrayList<Long>();
			_timestamps.add(System.currentTimeMillis()); // Store 'now' as the first timestamp
			
			final SimpleDateFormat format = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
			final int todaysDate = _nowDate.get(Calendar.DATE);
			// _timeNextDayIndex becomes the first index whose date is tomorrow; with now rounded
			// to 23:30, index 1 is 11:45 pm and index 2 is 12:00 am, so it is 2.
			_timeNextDayIndex = -1;
			int i;
			for (i = 0; i < 96; i++) // 96 quarter hours = 24 hours
			{
				future.add(Calendar.MINUTE, 15);
				_times.add(format.format(future.getTime()).toLowerCase());
				_timestamps.add(future.getTime().getTime());

				// Check for next day
				if (_timeNextDayIndex == -1 && future.get(Calendar.DATE) != todaysDate)
				{
					_timeNextDayIndex = i + 1;
				}
			}

			// Empty the current times out
			LinearLayout childContainer = (LinearLayout) getView().findViewById(R.id.traffic_time_selector_childcontainer);
			// Old labels and padding are removed before the new labels are added.
			childContainer.removeAllViews();
			
			int size = _times.size();

			for (i = 0; i < size; i++)
			{
				final TextView currentText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.listitem_traffic_time, childContainer, false);
				final String text = _times.get(i);
				currentText.setText(_times.get(i));
				// Case-insensitive, so the start value "NOW" marks the "Now" label.
				if (text.equalsIgnoreCase(selectedTime))
				{
					currentText.setSelected(true);
				}
				currentText.setTypeface(null, Typeface.BOLD);
				// The tag holds the label's index, read back when scrolling stops.
				currentText.setTag(i);
				childContainer.addView(currentText);
			}

			mTimeScrollView.setOnTouchListener(new View.OnTouchListener()
			{
				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Lifting a finger starts the scroller task that reports the stop; the first
					// touch down clears the highlight until a new time is picked.
					if (event.getAction() == MotionEvent.ACTION_UP)
					{
						mTimeSituation = -1;
						ScrollViewStopped scrollView = (ScrollViewStopped) getView().findViewById(R.id.traffic_time_selector);
						scrollView.startScrollerTask();
					}
					else if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						if (mTimeSituation == -1)
						{
							mTimeSituation = 0;
							setTimeTextColour(-1);
						}
					}
					return false;
				}
			});

			mTimeScrollView.setOnScrollStoppedListener(new ScrollViewStopped.onScrollStoppedListner()
			{
				@Override
				public void onScrollStopped()
				{
					try
					{
						// Snap the time under the centre of the overlay and select it
						LinearLayout timeOverlay = (LinearLayout) getView().findViewById(R.id.traffic_time_selector_overlay);
						// center is in content coordinates: with scrollX 300 and an overlay 200
						// wide it is 400. A label at left 300 and width 150 contains it and is
						// scrolled by 375 − 400 = −25 to sit in the middle.
						int center = mTimeScrollView.getScrollX() + (timeOverlay.getWidth() / 2);
					
						LinearLayout childContainer = (LinearLayout) getView().findViewById(R.id.traffic_time_selector_childcontainer);
					
						int chilrenNum = childContainer.getChildCount();
					
						for (int i = 0; i < chilrenNum; i++)
						{
							View childView = childContainer.getChildAt(i);
					
							// Skips the blank padding layouts added by populateEmptyTimes.
							if (childView.getClass() != TextView.class) continue;
					
							int viewLeft = childView.getLeft();
							int viewWidth = childView.getWidth();
					
							if (center >= viewLeft && center <= viewLeft + viewWidth)
							{
								mTimeScrollView.scrollBy((viewWidth / 2 + viewLeft) - center, 0);
					
								int position = (Integer) childView.getTag();
					
								selectedTime = _times.get(position);
								selectedTimestamp = _timestamps.get(position);
					
								selectedPos = position;
					
								timeSelected(position);
					
								break;
							}
						}
					}
					catch (Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});

			// Set the default - The current time
			final long currentTime = System.currentTimeMillis();

			SimpleDateFormat formats = new SimpleDateFormat("h:mm a",Locale.ENGLISH);
			String fo = formats.format(new Date(currentTime));

			Log.e("Rowan", "selectedTime: " + selectedTime + " & sT: " + selectedTimestamp + " & currentTime: " + fo.toLowerCase(Locale.ENGLISH) + " & cT: " + currentTime);

			// On rebuilds the strip is padded, then either falls back to now when the chosen time
			// has passed or scrolls to the chosen label in the new list.
			if (!firstTime)
			{
				populateEmptyTimes();
				// A chosen timestamp earlier than now means that time has passed, so the strip
				// returns to the start and entry 0 is selected.
				if (currentTime > selectedTimestamp)
				{
					if (!selectedTime.equals("NOW"))
					{
						mTimeScrollView.scrollTo(0, 0);
						selectedTime = "NOW";
						selectedTimestamp = currentTime;
						timeSelected(0);
					}
				}
				else
				{
					int cnt = 0;
					size = _times.size();
					for (int time = 0; time < size; time++)
					{
						String timeT = _times.get(time);
						if (timeT.equals(selectedTime))
						{
							cnt = time;
						}
					}

					Log.e("Rowan", "cnt: " + cnt + " & selectedPos: " + selectedPos);
					if (selectedPos != cnt)
					{
						// Each label is 75 dp wide, so label 8 at density 2 starts 8 × 150 = 1200
						// px in; scrollBy moves by the difference from the current offset.
						int moveTo = cnt * ((int) (75 * _density));
						int currentPos = mTimeScrollView.getScrollX();
						mTimeScrollView.scrollBy(moveTo - currentPos, 0);
						Log.e("Rowan", "CENTER THIS : " + (moveTo - currentPos));
						timeSelected(cnt);
						selectedPos = cnt;
					}
				}
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}
	
	protected int mTimeSituation = -1;

	// Set in onStop when the screen is off; onResume then rebuilds the strip and restarts the
	// clock.
	protected boolean powerSleep = false;

	// Strip width when padding was last sized; -1 until the first padding.
	int recordedwidth = -1;
	
	/**
	 * Pads the end of the time list with blank views so the last times can be scrolled to the centre.
	 */
	private void populateEmptyTimes()
	{
		LinearLayout childContainer = (LinearLayout)getView().findViewById(R.id.traffic_time_selector_childcontainer);
		
		final int scrollWidth = mTimeScrollView.getWidth();

		// The width is recorded so later showings skip waiting for a layout pass.
		recordedwidth = mTimeScrollView.getWidth();
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
		}
		
		// Remove previously added blank views
		while (childContainer.getChildCount() > _times.size())
			childContainer.removeViewAt(childContainer.getChildCount() - 1);

		final int childWidth = (int) (75 * _density); // 75 = width in dp of the TextView
		Log.e("Rowan", "width: " + scrollWidth + " & childWidth: " + childWidth + " & cal: " + (scrollWidth % childWidth));
		// One blank per whole label width: a 720 px strip with 150 px labels gets 720 / 150 = 4
		// blanks, so the last times can scroll toward the centre.
		int blankChildNo = scrollWidth / childWidth;
		for (int i = 0; i < blankChildNo; i++)
		{
			LinearLayout blankChildren = new LinearLayout(getActivity());
			final LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams((int) (75 * _density), ViewGroup.LayoutParams.WRAP_CONTENT);
			childContainer.addView(blankChildren, llp);
		}
	}

	// Removes the layout listener first so padding is sized once, on the first layout after the
	// strip became visible.
	protected void onPostLayout(ViewTreeObserver.OnGlobalLayoutListener gLL)
	{
		try
		{
			mTimeScrollView.getViewTreeObserver().removeGlobalOnLayoutListener(gLL);
			populateEmptyTimes();
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Read by the tile provider when building URLs; 0 means live tiles with no start time.
	public int _currentlySelectedTimeIndex = 0;

	// Index of the first label on the next day; -1 until populateTimeLine finds one.
	private int _timeNextDayIndex = -1;

	// Date and time used for tile start times; timeSelected shifts its day across midnight and
	// sets its hour and minute.
	public Calendar _trafficDate = Calendar.getInstance();

	/**
	 * @param timeIndex
	 */
	private void timeSelected(int timeIndex)
	{

		// Applies a chosen label: highlights it, shifts _trafficDate by a day when the choice
		// crosses the next-day index, sets hour and minute from the label (or from now for entry
		// 0), then reloads the tiles and tells the routes fragment. With the next-day index at 5,
		// moving from 0 to 7 adds a day, moving back from 7 to 2 removes it, and moving from 6 to
		// 9 changes no day.
		Log.e("News12Traffic", "Next day : " + _timeNextDayIndex + " - index: " + timeIndex);
		setTimeTextColour(timeIndex);
		try
		{
			// Take next day into consideration
			if (timeIndex >= _timeNextDayIndex)
			{
				if (_currentlySelectedTimeIndex < _timeNextDayIndex)
				{
					_trafficDate.add(Calendar.DAY_OF_YEAR, 1);
				}
			}
			else
			{
				if (_currentlySelectedTimeIndex >= _timeNextDayIndex)
				{
					_trafficDate.add(Calendar.DAY_OF_YEAR, -1);
				}
			}

			_currentlySelectedTimeIndex = timeIndex;

			String selectedTime = _times.get(timeIndex);
			if (timeIndex != 0)
			{
				Calendar parseCal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
				try
				{
					// Parsing the label gives only hour and minute; the date stays that of
					// _trafficDate. A label that fails to parse leaves parseCal at the current
					// time.
					parseCal.setTime(sdf.parse(selectedTime));
				}
				catch (ParseException e1)
				{
					e1.printStackTrace();
					Log.e("Morgan", "D'oh!");
				}

				_trafficDate.set(Calendar.HOUR_OF_DAY, parseCal.get(Calendar.HOUR_OF_DAY));
				_trafficDate.set(Calendar.MINUTE, parseCal.get(Calendar.MINUTE));

				SimpleDateFormat hi = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
				Log.i("Morgan", hi.format(_trafficDate.getTime()));
			}
			else
			{
				_nowDate = Calendar.getInstance();
				_trafficDate.set(Calendar.HOUR_OF_DAY, _nowDate.get(Calendar.HOUR_OF_DAY));
				_trafficDate.set(Calendar.MINUTE, _nowDate.get(Calendar.MINUTE));
			}

			// A new overlay makes tiles ask for the new StartTime.
			resetTrafficTiles();

			if (_routesFragment != null) _routesFragment.timeSelected();

		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
	}

	/**
	 * Marks the time at the given position as selected.
	 * 
	 * @param timePos
	 *            The position to select, or -1 for none
	 */
	protected void setTimeTextColour(int timePos)
	{
		try
		{
			LinearLayout childContainer = (LinearLayout) getView().findViewById(R.id.traffic_time_selector_childcontainer);
			int size = childContainer.getChildCount();
			for (int i = 0; i < size; i++)
			{
				View childView = childContainer.getChildAt(i);
				// Only text labels change; -1 matches none and clears them all.
				if (childView instanceof TextView)
				{
					if (i == timePos)
					{
						childView.setSelected(true);
					}
					else
					{
						childView.setSelected(false);
					}
				}
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	/*
	 * ======================================================================================================================== Traffic
	 * Routes
	 * ------------------------------------------------------------------------------------------------------------------------
	 */

	private void viewRoutes(final boolean fromPickFromMap)
	{
		// Shows the routes page: the routes fragment is created and added the first time,
		// otherwise its action bar is reset; the tracking data is shared, the add-place button
		// shown and the flipper moved to child 1. When the slide-out ends the map fragment is
		// detached, and when coming back from picking the routes fragment's openFromPick runs.
		final FragmentManager fMan = getChildFragmentManager();
		if (_routesFragment == null)
		{
			_routesFragment = new Fragment_Routes();
			_routesFragment.setTrafficFragment(this);
			fMan.beginTransaction().add(_routesContainer.getId(), _routesFragment, "routefragment").commit();
		}
		else
		{
			_routesFragment.setupActionBar();
		}
		_routesFragment.mOmniData = mOmniData;
		
		changeHeaderTitle(getString(R.string.Places));
		_routesAddPlacePlusButton.setVisibility(View.VISIBLE);
		_routesAddPlacePlusButton.setClickable(true);
		_routesAddPlacePlusButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(_routesFragment != null)
					_routesFragment.createNewPlace();
			}
		});

		Animation outAni = AnimationUtils.loadAnimation(getActivity(), R.anim.out_to_left);
		outAni.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationStart(Animation animation)
			{
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationEnd(Animation animation)
			{
				FragmentManager fMan = getChildFragmentManager();
				Fragment mapFrag = fMan.findFragmentByTag("mapFrag");
				if (mapFrag != null)
				{
					// commitAllowingStateLoss lets the detach go through from an animation
					// callback even after the state has been saved.
					fMan.beginTransaction().detach(mapFrag).commitAllowingStateLoss();
				}
				if (fromPickFromMap )
				{
					_routesFragment.openFromPick();
				}
			}
		});
		_routesFlipper.setInAnimation(getActivity(), R.anim.in_from_right);
		_routesFlipper.setOutAnimation(outAni);
		_routesFlipper.setDisplayedChild(1);
		
		showHideTimeContainer(true);
	}

	// Returns to the map page. For pick mode the controls and time strip are hidden and full
	// screen is on; otherwise the action bar, the remembered time strip state, the controls and
	// the header return. The map fragment is reattached and, 1000 ms later if still attached, both
	// cluster sets are redrawn; cleanRouteOverlay clears any drawn route.
	public void viewNormalMap(boolean forPickFromMap, boolean destroyRouteFragment, boolean cleanRouteOverlay)
	{
		// Reset action bar
		if(!forPickFromMap)
		{
			setupActionBar();
			
			showHideTimeContainer(_isTimeShowing);
			showHideControls(true);
			fullscreen(false);
		}
		else
		{
			showHideControls(false);
			showHideTimeContainer(false);
			fullscreen(true);
		}
		
		changeHeaderTitle(getString(R.string.Traffic));
		_routesAddPlacePlusButton.setVisibility(View.GONE);
		_routesAddPlacePlusButton.setClickable(false);
		_routesAddPlacePlusButton.setOnClickListener(null);
		
		
		_routesFlipper.setInAnimation(getActivity(), R.anim.in_from_left);
		_routesFlipper.setOutAnimation(getActivity(), R.anim.out_to_right);
		_routesFlipper.setDisplayedChild(0);
		FragmentManager fMan = getChildFragmentManager();
		Fragment mapFrag = fMan.findFragmentByTag("mapFrag");

		if (mapFrag != null)
		{
			fMan.beginTransaction().attach(mapFrag).commitAllowingStateLoss();

			Handler delay = new Handler();
			delay.postDelayed(new Runnable()
			{
				public void run()
				{
					if (getActivity() != null)
					{
						updateIncidentClusterItems();
						updateGasClusterItems();
					}
				}
			}, 1000);
		}
		
		if (cleanRouteOverlay)
		{
			if(_tileRouteOverlay != null)
			{
				_tileRouteOverlay.clear();
				mShowingRoute = false;
			}
		}
	}
	
	/**
	 * @param selectedRoute
	 * @param destinationName
	 * @param data
	 */
	public void displayRouteOnTheMap(final int selectedRoute, final String destinationName, final RoutesCollection data)
	{
		// Goes back to the map with entities shown and, after 1000 ms so the map fragment is
		// reattached, draws the chosen route, creating the route overlay on first use and clearing
		// the old route otherwise.
		viewNormalMap(false, false, false);
		showMapEntitiesAndOverlays(true);
		
		Handler delay = new Handler();
		delay.postDelayed(new Runnable() {
			@Override
			public void run() {
				if(getActivity() != null)
				{
					if (_tileRouteOverlay == null)
					{
						_tileRouteOverlay = new TileRouteOverlay(getActivity(), _map);
					}
					else
					{
						_tileRouteOverlay.clear();
					}
					
					mShowingRoute = true;
					_tileRouteOverlay.displayRoute(data, destinationName, selectedRoute);
				}
			}
		}, 1000);
	}

	// Same steps as hideMapEntitiesAndOverlays; called with true when leaving pick mode or showing
	// a route.
	private void showMapEntitiesAndOverlays(boolean showEntities)
	{
		try
		{
			_plain_map = !showEntities;
			if(_trafficOverlay != null)
				_trafficOverlay.setVisible(showEntities);
			
			if(!showEntities)
			{
				if(_incidentRender != null)	_incidentRender.visible = false;
				if(_gasRender != null)		_gasRender.visible = false;
				showHideTrafficMarkers(false);
			}
			else
			{
				checkMarkerZoomLevel(_map.getCameraPosition().zoom);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	private Calendar _nowDate = Calendar.getInstance();

	// Formatter for tile StartTime values; sortActivityCreated sets it to GMT.
	private SimpleDateFormat _dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

	private ScheduledExecutorService alertChecker;
	
	// Fills _userPreferences with the incident types the user enabled. The police key serves as
	// the sign that settings were saved: when it is missing all six types are enabled and the gas,
	// camera and high-resolution flags keep their true defaults. Otherwise each type key is read
	// with default true, the incident flag is false only when all six are off, and the other three
	// flags are read with default true. Keys and types are paired by index, so the two arrays must
	// stay in the same order.
	private void loadUserPreferences()
	{
		int []_prefKeysRes = {
				R.string.pref_key_traffic_accidents, R.string.pref_key_traffic_construction,
				R.string.pref_key_traffic_events, 	 R.string.pref_key_traffic_congestion,
				R.string.pref_key_traffic_hazards,	 R.string.pref_key_traffic_police
		};
		
		// Incident types matching the preference keys above
		int _types[] = {
				4, 1,
				2, 3,
				8, 6
		};
		
		SharedPreferences sharedPreferences = getActivity().getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);
		if (!sharedPreferences.contains(getString(R.string.pref_key_traffic_police)))
		{
			_userpref_getincidents = true;
			
			for (int i = 0, len = _prefKeysRes.length; i < len; i++)
			{
				_userPreferences.add(_types[i]);
			}
			
		}
		else
		{
			boolean oneActuallyEnabled = false;
		
			for (int i = 0, len = _prefKeysRes.length; i < len; i++)
			{
				boolean on = sharedPreferences.getBoolean(getString(_prefKeysRes[i]), true);

				if (on)
				{
					_userPreferences.add(_types[i]);
					oneActuallyEnabled = true;
				}
			}
				
			_userpref_getincidents = oneActuallyEnabled;
			
			_userpref_gas_stations = sharedPreferences.getBoolean(getString(R.string.pref_key_traffic_gasstations), true);
			_userpref_cameras = sharedPreferences.getBoolean(getString(R.string.pref_key_traffic_cameras), true);
			_userpref_highres = sharedPreferences.getBoolean(getString(R.string.pref_key_traffic_hi_res_colours), true);
						
			Log.e("News12Traffic", "User Preferences : gas: " + _userpref_gas_stations + " ,cameras: " + _userpref_cameras);
		}
	}

	// When true, downloads drop coloured pins at request points: green for incidents, orange for
	// gas, yellow for camera checks.
	public boolean DEBUG_MARKERS_ON = false;

	private final int TOLERANCE = 2;

	private boolean showMessage = false;

	private boolean showMarkerInfo = false;

	private boolean createCircle = false;
	
	/**
	 * @param message The text to show
	 * @param toastDuration "Toast.LENGTH_XYZ"
	 */
	private void displayToast(final String message, final int toastDuration)
	{
		// Posts to the UI thread, so callers on other threads may use it; the toast is centred and
		// moved 250 px down.
		getActivity().runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Toast toast = Toast.makeText(getActivity(), message, toastDuration);
				toast.setGravity(Gravity.CENTER, 0, 250);
				toast.show();
			}
		});
	}

	// Reports a congestion incident at the location with type 3 and tracking label "congestion";
	// unlike the other reports no road side is set.
	private void wrongTrafficColour(final Location inrixLocation)
	{
		_incidentsManager.reportIncident(IncidentsManager.IncidentReportOptions.getReportCongestionOptions(), incidentReported(inrixLocation, 3, "congestion"));
	}

	// Refresh button action, run only with a network: a new tile overlay, incidents fetched again
	// at the last incident point, and the notifier's last update set to 0 so the last refresh lies
	// far beyond its five-minute period before auto refresh resumes.
	public void updateTraffic()
	{
		if (PS_HttpUtils.isNetworkAvailable(getActivity()))
		{
			Log.i("News12Traffic", "Updating Traffic...");
			resetTrafficTiles();
			grabIncidents(_lastIndidentPoint);
			if (mTrafficIncidentRefreshNotifier != null)
			{
				mTrafficIncidentRefreshNotifier.setLastUpdateTime(0);
				mTrafficIncidentRefreshNotifier.resumeAutoRefresh();
			}
		}
	}
	
	// Builds a new dialog on each call; the field keeps only the newest, which hideProgressDialog
	// dismisses.
	private void showProgressDialog(String message)
	{
		_progressDialog = new ProgressDialog(getActivity());
		_progressDialog.setMessage(message);
		_progressDialog.show();
	}


	private void hideProgressDialog()
	{
		if (_progressDialog != null)
		{
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	// Sends a page view with the given tracking data; a null argument sends nothing and failures
	// are only printed.
	protected void onOmnitureCheck(CO_Omniture omniData)
	{
		if (omniData != null)
		{
			try
			{
				News12_TrackingHelper.pageTracking(getActivity(), true, omniData);
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	}

	public void changeHeaderTitle(final String title)
	{
		try
		{
			TextView headerTitle = (TextView) header.findViewById(R.id.traffic_title);
			headerTitle.setText(title);
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Shows title and snippet info windows for gas station and camera markers.
	 */
	protected void setWindowAdapterForGasAndCameras()
	{
		if (_map != null)
		{
			_map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
			{
				@Override
				public View getInfoWindow(Marker marker)
				{
					// Null keeps the default window frame, so only getInfoContents supplies the
					// body.
					return null;
				}

				@Override
				public View getInfoContents(Marker marker)
				{
					View v = null;
					String title = marker.getTitle();
					String snippet = marker.getSnippet();
					// A marker with neither title nor snippet gets null contents; otherwise both
					// lines are filled, with an empty string for a missing one.
					if (title != null || snippet != null)
					{
						v = LayoutInflater.from(getActivity()).inflate(R.layout.infowindow, null);
						TextView tv = (TextView) v.findViewById(R.id.traffic_infowindow_title);
						String text = marker.getTitle();
						if (text == null) text = "";
						tv.setText(text);

						TextView tv1 = (TextView) v.findViewById(R.id.traffic_infowindow_snippet);
						String text1 = marker.getSnippet();
						if (text1 == null) text1 = "";
						tv1.setText(text1);
					}
					return v;
				}
			});
		}
	}
	
	// Schedules a rebuild of the time strip every 900000 ms, fifteen minutes. Each run first
	// removes all queued callbacks so one chain exists, then rebuilds and reschedules unless the
	// app was backgrounded; in that case the chain ends and onResume starts it again.
	private void startTheClock()
	{
		try
		{
			if (mTimeRefresher != null)
			{
				long fifteenMins = 900000;
				mTimeRefresher.postDelayed(new Runnable()
				{
					@Override
					public void run()
					{
						stopTheClock();
						if (!mApplication.wasBackgrounded)
						{
							checkTheClock();
							startTheClock();
						}
					}
				}, fifteenMins);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	private void checkTheClock()
	{
		try
		{
			populateTimeLine(false);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}
	
	// Removes every pending callback on mTimeRefresher, ending the clock chain.
	private void stopTheClock()
	{
		try
		{
			if (mTimeRefresher != null)
			{
				mTimeRefresher.removeCallbacksAndMessages(null);
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Receives the result of picking a location from the map.
	 */
	public interface PickFromMapListener
	{
		public void addressSelected(Address address);
		
		public void cancelled();
	}

	// Receives address lookups for incident reports. Every callback closes both progress dialogs;
	// only a found address opens the report dialog, with up to three address lines and the country
	// joined by commas, such as "1 Main St, Springfield, United States".
	private class GeocoderCallbackListener implements AddressLocator.AddressLocatorListCallback
	{
		@Override
		public void onAddressListFound(List<Address> addresses)
		{
			hideProgressDialog();
			toggleProgressDialog(false);
			if (addresses != null)
			{
				Address currentAddress = addresses.get(0);
				String address = currentAddress.getAddressLine(0);
				if (currentAddress.getAddressLine(1) != null)
				{
					address += ", " + currentAddress.getAddressLine(1);
				}
				if (currentAddress.getAddressLine(2) != null)
				{
					address += ", " + currentAddress.getAddressLine(2);
				}
				if (currentAddress.getCountryName() != null)
				{
					address += ", " + currentAddress.getCountryName();
				}
		
				Log.e("Rowan", "address: " + address);
				openTrafficModal(address);
			}
		}
		
		@Override
		public void onNoAddressFound()
		{
			hideProgressDialog();
			toggleProgressDialog(false);
			Log.e("Morgan", "No Address Found Error. D'oh!");
		}
		
		@Override
		public void onNetworkError()
		{
			hideProgressDialog();
			toggleProgressDialog(false);
			Log.e("Morgan", "Network Error. Oh dear.");
		}
		
		@Override
		public void onGeocoderError()
		{
			hideProgressDialog();
			toggleProgressDialog(false);
			Log.e("Morgan", "Geocoder Error. Bummer.");
		}
	}
	
	// Handles back inside the traffic screen and returns false when the caller should handle it.
	// On the map page it cancels pick mode or clears a shown route, both returning to routes; on
	// the routes page the routes fragment gets the press first, and only when it does not use it
	// does the screen return to the map with front-page tracking.
	public boolean onBackButton()
	{
		boolean handled = true;
		
		if(_routesFlipper.getDisplayedChild() == 0)
		{
			if (locationMarker != null)
			{
				if(mPickListener != null)
					mPickListener.cancelled();
				cleanUpFromPickingFromMap();
				viewRoutes(true);
			}
			else if (mShowingRoute)
			{
				if(_tileRouteOverlay != null)
				{
					_tileRouteOverlay.clear();
					mShowingRoute = false;
					viewRoutes(false);
				}
				else {
					handled = false;
				}
			}
			else
			{
				handled = false;
			}
		}
		else if(_routesFlipper.getDisplayedChild() == 1)
		{
			if(_routesFragment != null)
			{
				boolean usedBackButton = _routesFragment.onBackButton();
				if (!usedBackButton)
				{
					populateTimeLine(false);
					viewNormalMap(false, false, true);
					mOmniData._contentType = "front";
					mOmniData._hierarchy = "androidPhone:news 12 " + mApplication._region.toLowerCase(Locale.ENGLISH) + ":traffic:front";
					mOmniData._pageName = "androidPhone - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + " - traffic report, map, resources & stories - news 12 " + mApplication._regionAB.toLowerCase(Locale.ENGLISH) + ":traffic - front";
					onOmnitureCheck(mOmniData);
				}
			}
			else
			{
				handled = false;
			}
		}
		else
		{
			handled = false;
		}
		
		return handled;
	}
	
	// Detached and removing children are skipped, so the map fragment gets no results while the
	// routes page is shown.
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Pass the result on to all child fragments
		
		final FragmentManager childFragmentManager = getChildFragmentManager();
		if (childFragmentManager != null)
		{
			final List<Fragment> nestedFragments = childFragmentManager.getFragments();
			if(nestedFragments != null && nestedFragments.size() != 0)
			{
				for(Fragment childFragment : nestedFragments)
				{
					if(childFragment != null && !childFragment.isDetached() && !childFragment.isRemoving())
					{
						childFragment.onActivityResult(requestCode, resultCode, data);
					}
				}
			}
		}
	}
	
	// Restarts what onPause stopped: the my-location layer, both refresh notifiers and, with the
	// compass box on, the sensors. It also rechecks GPS and, after a screen-off stop or a
	// backgrounded app, rebuilds the time strip and restarts the 15-minute clock.
	@Override
	public void onResume()
	{
		Log.e("News12Traffic", "Traffic - onResume");
		super.onResume();

		if (_incidentsManager == null)
		{
			_incidentsManager = InrixCore.getIncidentsManager();
		}
		
		if (_advert != null)
		{
			_advert.resume();
		}

		if (_map != null)
		{
			_map.setMyLocationEnabled(true);
		}

		if (_refreshNotifier != null)
		{
			_refreshNotifier.resumeAutoRefresh();
		}

		if (mTrafficIncidentRefreshNotifier != null)
		{
			mTrafficIncidentRefreshNotifier.resumeAutoRefresh();
		}

		if (_isUsingCompass)
		{
			registerCompassSensor();
		}

		checkGPSEnabled();
		
		try
		{
			if(powerSleep || mApplication.wasBackgrounded)
			{
				mApplication.wasBackgrounded = false;
				powerSleep = false;
				
				populateTimeLine(false);
				startTheClock();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Turns off the location layer, pauses both refresh notifiers and unregisters the compass
	// sensors; _isUsingCompass is kept so onResume can register them again.
	@Override
	public void onPause()
	{
		Log.e("News12Traffic", "Traffic - onPause");
		super.onPause();
		
		if (_map != null)
		{
			_map.setMyLocationEnabled(false);
		}
		
		if (_advert != null)
		{
			_advert.pause();
		}
		
		if (_refreshNotifier != null)
		{
			_refreshNotifier.pauseAutoRefresh();
		}
		
		if (mTrafficIncidentRefreshNotifier != null)
		{
			mTrafficIncidentRefreshNotifier.pauseAutoRefresh();
		}
		
		unregisterCompassSensor();
	}
	
	// With the screen off at stop time, the clock is stopped and powerSleep makes onResume rebuild
	// the time strip.
	@Override
	public void onStop()
	{
		Log.e("News12Traffic", "Traffic - onStop");
		super.onStop();

		sensorManager.unregisterListener(this);

		try
		{
			PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
			if (!pm.isScreenOn())
			{
				powerSleep = true;
				stopTheClock();
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	// Removes the SDK ready listener, cancels pending incident and gas requests, stops the clock
	// and clears _map, so response callbacks that arrive later see a null map and skip drawing.
	@Override
	public void onDestroy()
	{
		Log.e("News12Traffic", "Traffic - onDestroy");
		super.onDestroy();
		if(_onInrixReadyListener != null)
			InrixCore.removeOnInrixReadyListener(_onInrixReadyListener);
		if (alertChecker != null)
		{
			alertChecker.shutdownNow();
		}
		
		if (_incidentsRequest != null)
		{
			_incidentsRequest.cancel();
		}
		
		if (_gasRequest != null)
		{
			_gasRequest.cancel();
		}
		
		if (_advert != null)
		{
			_advert.destroy();
		}
		
		_map = null;
		mApplication.isInTraffic = false;
		
		stopTheClock();
	}
}
