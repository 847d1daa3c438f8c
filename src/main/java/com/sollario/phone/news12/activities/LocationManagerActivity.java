/*
 * Manages the user's saved weather locations: it reads a serialized list from private storage,
 * shows it in a drag-sortable list whose first entry is labelled as the current location, and lets
 * the user reorder it, pick an entry, add entries by ZIP search, or add one found from the
 * device's position. A device lookup runs in a chain: a LocationListener fix goes to
 * locationChanged, then a reverse-geocoding HTTP request, then downloadedCurrentLocation to pull
 * out a postal code, then confirmZip for a feed lookup, and finally locationChecked to add or
 * select the entry. _savedLocations and the adapter's _savedLocationArray refer to one shared
 * list, and methods reassign _savedLocations from the adapter after changing it. loadData must run
 * before sortData. Most exits call saveData, set a result code and finish with a slide-out
 * animation.
 */
package com.sollario.phone.news12.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_LocationItem;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.sollario.httputils.DownloaderException2;
import com.sollario.httputils.PS_HttpRetrieverV3;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.adapters.Adapter_LocationDrag;
import com.sollario.phone.news12.adapters.Adapter_LocationSearchResults;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sentinelbd.news12.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationManagerActivity extends BaseActivity {
	
	/**
	 * Holds this activity, set in setupActivity. onSearchItemClicked uses it as the context for
	 * its dialog and toast.
	 */
	@SuppressWarnings("unused")
	private Context context;
		/**
		 * Dragging is off except while edit mode is on. itemSelected and onDragItemClicked check
		 * isDragEnabled to ignore taps during editing.
		 */
		private DragSortListView _dragSortListView;
	/**
	 * sortData gives this adapter the same list object as _savedLocations, so a change made
	 * through either reference changes both.
	 */
	private Adapter_LocationDrag _dragSortAdapter;
	private ViewFlipper _viewFlipper;
	private News12Application _application;
	/**
	 * modificationsDone becomes true only when an edit session ends with changes. When it is true,
	 * saveData also writes the location-changed preference flag.
	 */
	private boolean isEditMode = false, modificationsDone = false;
	/**
	 * sectionOrderChanged is set by the drop listener and read when edit mode ends.
	 * homeLocationChanged chooses RESULT_FIRST_USER over RESULT_CANCELED on exit.
	 */
	protected boolean sectionOrderChanged = false, homeLocationChanged = false;

		private EditText _searchLocations;
	private ProgressDialog _updateDialog;
	private ListView _searchResults;
		/**
		 * Index 0 is shown as the current location. The list stays null if no file was ever saved,
		 * in which case sortData's get(0) throws into its catch and no adapter is bound.
		 */
		protected ArrayList<CO_LocationItem> _savedLocations;
	protected CO_LocationItem _homeLocation;
	
	/**
	 * loadData and saveData both build the file name as this key + "_" + the shared-preferences
	 * name + ".bodge", so the two must stay identical.
	 */
	private static final String KEY_WEATHERLOCATIONS = "weather_locations";
	

	@Override
	public void setupActivity(Bundle arg0) {
		// The progress dialog and handler are created before init so every location path can show
		// the dialog and post timeouts. Any failure is only printed.
		try {
			_application = (News12Application)getApplicationContext();
			context = this;

			_updateDialog = new ProgressDialog(this);
			_updateDialog.setMessage("Loading...");
			// The user can cancel the dialog with back, but a touch outside it does not dismiss
			// it.
			_updateDialog.setCancelable(true);
			_updateDialog.setCanceledOnTouchOutside(false);

			// Timeout runnables are posted here. stopLocationUpdates clears every callback on this
			// handler at once.
			locationHandler = new Handler();
			
			init();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	public void setupActivityView() {
		setContentView(R.layout.dialog_locations);
	}

	private void init() {
		try {
			_viewFlipper = (ViewFlipper)findViewById(R.id.locations_viewflipper);

			_dragSortListView = (DragSortListView)findViewById(R.id.location_draglistview);
			// The view with id dragHandle is the grab area. Dragging starts disabled and is turned
			// on by the edit button.
			final DragSortController dragCon = new DragSortController(_dragSortListView);
			dragCon.setDragHandleId(R.id.dragHandle);

			_dragSortListView.setFloatViewManager(dragCon);
			_dragSortListView.setOnTouchListener(dragCon);
			_dragSortListView.setDragEnabled(false);

			TextView plus = (TextView)findViewById(R.id.locations_addlocation);
			plus.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					goForwards();
				}
			});

			Button editBtn = (Button)findViewById(R.id.locations_editlocationlist);
			editBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// Flips edit mode on each tap. whichEditSettings then applies or ends the
						// editing state and may close the activity.
						isEditMode = (isEditMode) ? false : true;
						whichEditSettings((Button)v);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});

			ImageButton backBtn = (ImageButton)findViewById(R.id.locations_leavesearch);
			backBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Leaving the search page hides the keyboard, shows page 0, clears the text
					// and passes an empty list, which hides the results.
					hideKeyboard();
					goBackwards();
					// Clearing the text triggers onTextChanged, but the empty-text check stops it
					// from starting a search.
					_searchLocations.setText("");
					onDisplaySearchResults(new ArrayList<CO_LocationItem>());
				}
			});

			LinearLayout currentLocationBtn = (LinearLayout)findViewById(R.id.locations_currentlocationbtn);
			currentLocationBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Selects whatever entry is first in the saved list. No device lookup is made.
					itemSelected(0);
				}
			});

			// All Search Stuff
			_searchLocations = (EditText)findViewById(R.id.locations_search_edit);
			_searchLocations.addTextChangedListener(new TextWatcher() {
				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) { }
				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// Every non-empty edit starts a new lookup, so typing five characters starts
					// five. Whichever response arrives last sets the displayed results.
					if (!_searchLocations.getText().toString().equals(""))
					{
						onLocationSearchStarted(_searchLocations.getText().toString());
					}
				}
				@Override
				public void afterTextChanged(Editable s) { }
			});

			_searchResults = (ListView)findViewById(R.id.locations_search_results);
			// Results stay hidden until a lookup returns at least one item.
			_searchResults.setVisibility(View.GONE);


			// Data Loading & Sorting
			loadData();
			sortData();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads the whole ArrayList back with Java serialization through an unchecked cast. If the
	 * file is missing, unreadable or holds another class, _savedLocations keeps its previous
	 * value.
	 */
	private void loadData() {
		try {
			// getFileStreamPath resolves the same private-file location that openFileInput and
			// openFileOutput use, so this existence check matches the file written by saveData.
			File weatherLocFiles = this.getFileStreamPath(KEY_WEATHERLOCATIONS+"_"+News12Application.mSharedPreferencesName+".bodge");
			if (weatherLocFiles.exists()) {
				FileInputStream fis = openFileInput(KEY_WEATHERLOCATIONS+"_"+News12Application.mSharedPreferencesName+".bodge");
				try {
					ObjectInputStream is = new ObjectInputStream(fis);
					_savedLocations = (ArrayList<CO_LocationItem>) is.readObject();
					is.close();
				} finally {
					fis.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * <b>Note: loadData() must execute before this method.</b>
	 */
	private void sortData() {
		// Binds the shared list to a new adapter and installs the click and drop handlers. A null
		// or empty list throws at get(0) and nothing is bound.
		try { 
			TextView currentLocation = ((TextView)findViewById(R.id.locations_currentlocation));
			currentLocation.setText(_savedLocations.get(0).name);
			
			_dragSortAdapter = new Adapter_LocationDrag();
			_dragSortAdapter._savedLocationArray = _savedLocations;
			_dragSortAdapter.mInflater = (LayoutInflater)this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// A row tap with position 0 refreshes the device location and makes it home. Any other
			// position is moved to the top and selected (see onDragItemClicked).
			_dragSortAdapter.itemClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					onDragItemClicked(v);
				}
			};

			_dragSortAdapter.selectorClickListener = new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both handlers read the row position from the view's tag. Position 0 starts a
					// device lookup without making it home, and any other position is selected
					// where it is.
					int position = (Integer)v.getTag();
					if(position == 0){
						getLocationFromProvider(false);
					} else {
						itemSelected(position);
					}
				}
			};

			_dragSortListView.setAdapter(_dragSortAdapter);

			_dragSortListView.setDropListener(new DragSortListView.DropListener() {
				@Override
				public void drop(int from, int to) {
					// No-op drops and drops onto position 0 are ignored, so the first entry
					// changes only through taps or location lookups. For example, [A,B,C,D]
					// dropped from 3 to 1 becomes [A,B,C] after the remove and then [A,D,B,C].
					if (from != to  && to > 0) {
						int count2 = to;
						if(to > _savedLocations.size()){
							// Out of range drop target: move to the end of the list
							count2 = _savedLocations.size()-1;
						}
						CO_LocationItem item = _savedLocations.get(from);
						_savedLocations.remove(from);
						_savedLocations.add(count2, item);						
						_dragSortAdapter.notifyDataSetChanged();
						// The new order is saved only when edit mode is switched off, or on any
						// later exit that calls saveData.
						sectionOrderChanged = true;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Position 0 runs a device lookup that becomes home. Other rows, only outside edit mode, are
	 * moved to index 0. For example, tapping C in [A,B,C] gives [C,A,B], and itemSelected(0) then
	 * saves and closes.
	 */
	private void onDragItemClicked(View v) {
		try {
			int position = (Integer)v.getTag();
			if(position == 0){
				getLocationFromProvider(true);
			} else if(!_dragSortListView.isDragEnabled()){
				CO_LocationItem item = _dragSortAdapter._savedLocationArray.get(position);
				_dragSortAdapter._savedLocationArray.remove(position);
				_dragSortAdapter._savedLocationArray.add(0, item);
				_savedLocations = _dragSortAdapter._savedLocationArray;
				_dragSortAdapter.notifyDataSetChanged();
				
				TextView currentLocation = ((TextView)findViewById(R.id.locations_currentlocation));
				currentLocation.setText(_savedLocations.get(0).name);
				
				News12_TrackingHelper.WeatherHomeTracking(this, _savedLocations.get(0).name);
				
				itemSelected(0);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Does nothing in edit mode. It clears every isSelected flag and then sets the chosen one, so
	 * exactly one item ends up flagged before the list is saved and the activity finishes.
	 */
	private void itemSelected(int position) {
		try {
			if(!_dragSortListView.isDragEnabled()){
				CO_LocationItem item = _dragSortAdapter._savedLocationArray.get(position);
				
				for (CO_LocationItem temp : _dragSortAdapter._savedLocationArray) {
					if (temp.isSelected) {
						temp.isSelected = false;
					}
				}
				item.isSelected = true;
				
				
				Log.e("LocationDebug", "item: "+item.name+" & isSelected: "+item.isSelected);
				
				
				homeLocationChanged = true;
				saveData();
				// homeLocationChanged was just set, so this always returns RESULT_FIRST_USER.
				setResult(homeLocationChanged ? RESULT_FIRST_USER : RESULT_CANCELED);
				finish();
				overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Entering edit mode enables dragging, shows the handles and relabels the button "Done".
	 * Leaving it closes the activity only if a drop happened or the adapter reports changes;
	 * otherwise the screen stays open.
	 */
	private void whichEditSettings(Button button) {
		try {
			if(isEditMode){
				_dragSortListView.setDragEnabled(true);
				_dragSortAdapter.toggleDragVisibility(true);
				button.setText("Done");
			} else {
				_dragSortListView.setDragEnabled(false);
				_dragSortAdapter.toggleDragVisibility(false);
				button.setText("Edit");

				if (sectionOrderChanged || _dragSortAdapter.sectionsChanged) {
					sectionOrderChanged = false;
					_dragSortAdapter.sectionsChanged = false;
					// Makes saveData raise the location-changed preference flag.
					modificationsDone = true;
					_savedLocations = _dragSortAdapter._savedLocationArray;
					saveData();
					// homeLocationChanged may still be false here, giving RESULT_CANCELED even
					// though the list was saved. The list change is signalled through the
					// preference flag instead.
					setResult(homeLocationChanged ? RESULT_FIRST_USER : RESULT_CANCELED);
					finish();
					overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
	/**
	 * Tracks the query and starts an asynchronous ZIP lookup. Success shows the results, failure
	 * goes to the shared error handler, and cancellation is ignored.
	 */
	private void onLocationSearchStarted(String search) {
		try {
			News12_TrackingHelper.WeatherSearchTracking(this, _searchLocations.getText().toString());
			
			PSDMFeedManager.getLocationFromZipCode(search, new PSDMFeedManager.PSDMFeedListener() {
				@Override
				public void onSuccess(Object result) {
					onDisplaySearchResults(result);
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
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Expects an ArrayList of location items; any other type throws into the catch. searchList is
	 * captured as final so a click indexes the same list the adapter shows.
	 */
	private void onDisplaySearchResults(Object result) {
		try {
			final ArrayList<CO_LocationItem> searchList = (ArrayList<CO_LocationItem>) result;
			if (searchList.size() > 0)
			{
				Adapter_LocationSearchResults searchResultsAdapter = new Adapter_LocationSearchResults();
				searchResultsAdapter.context = this;
				searchResultsAdapter.searchResults = searchList;
				_searchResults.setAdapter(searchResultsAdapter);
				_searchResults.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						onSearchItemClicked(searchList, position);
					}
				});
				_searchResults.setVisibility(View.VISIBLE);
			}
			else
			{
				_searchResults.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A linear scan by id leaves cnt at the last matching index, or -1 when there is none. A new
	 * location is appended to the end and the screen returns to the list, but nothing is written
	 * to storage until an exit path calls saveData.
	 */
	private void onSearchItemClicked(ArrayList<CO_LocationItem> searchList, int position) {
		try {
			int cnt = -1, listL1 = _savedLocations.size();
			for (int i = 0; i < listL1; i++) {
				if (_savedLocations.get(i).id.equals(searchList.get(position).id)) {
					cnt = i;
				}
			}
			
			if (cnt == -1) {
				_savedLocations.add(searchList.get(position));
				_dragSortAdapter.notifyDataSetChanged();
				hideKeyboard();
				goBackwards();
				_searchLocations.setText("");
				onDisplaySearchResults(new ArrayList<CO_LocationItem>());
				
				News12_TrackingHelper.WeatherSaveLocationTracking(this, searchList.get(position).name);
			} else {
				
				// For a duplicate, both an alert and a toast are shown, and the list is left
				// unchanged.
				new AlertDialog.Builder(context)
			    .setTitle("Duplicate Location")
			    .setMessage("You already have this location in the list.  Please choose another one.")
			    .setNeutralButton("Okay", new DialogInterface.OnClickListener() {
			        public void onClick(DialogInterface dialog, int which) { 
			        	dialog.dismiss();
			        }
			     })
				 .show();

				Toast.makeText(context, "This Location is already in your favorites", Toast.LENGTH_SHORT).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only one listener is active at a time. Each lookup replaces it, and stopLocationUpdates
	 * unregisters the previous one first.
	 */
	private LocationListener locationListener;
	protected Handler locationHandler;
	/**
	 * In milliseconds. The network provider waits 15000 ms, and GPS waits four times as long,
	 * 60000 ms.
	 */
	protected long locationSearchTimeout = 15000; 
	
	/**
	 * Cancels any earlier lookup, then chooses a provider. If GPS is enabled the user is asked
	 * whether to use it; if only network is enabled it is used directly; if neither is enabled an
	 * error dialog appears. The first fix goes to locationChanged, and the timeout runnable goes
	 * to showLocationError.
	 */
	private void getLocationFromProvider(final boolean setToHome) {
		try {
			final LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			stopLocationUpdates();

			locationListener = new LocationListener(){

				@Override
				public void onStatusChanged(String provider, int status,
						Bundle extras) {}

				@Override
				public void onProviderEnabled(String provider) {}

				@Override
				public void onProviderDisabled(String provider) {}

				@Override
				public void onLocationChanged(Location location) {
					locationChanged(locationManager, location, setToHome);
				}
			};


			if (locationManager.isProviderEnabled( LocationManager.GPS_PROVIDER )) {

				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
				alertDialogBuilder.setMessage("GPS is enabled on your device. Would you like to use GPS?");
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int id) {
								// Use GPS, with a longer timeout
								_updateDialog.show();
								// A minimum time and distance of 0 ask for every update. Only the
								// first one matters, because locationChanged unregisters the
								// listener.
								locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
								locationHandler.postDelayed(new Runnable() { @Override public void run() { showLocationError("Timed-out in getting location, please try again.", setToHome); }}, (locationSearchTimeout*4));
								
								dialog.dismiss();
							}
						});
				alertDialogBuilder.setNegativeButton("No",new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,int id) {
						// Use Network
						_updateDialog.show();
						locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
						locationHandler.postDelayed(new Runnable() { @Override public void run() { showLocationError("Timed-out in getting location, please try again.", setToHome); }}, locationSearchTimeout);
						
						dialog.dismiss();
					}
				});

				AlertDialog alert = alertDialogBuilder.create();
				alert.show();
			} else if (locationManager.isProviderEnabled( LocationManager.NETWORK_PROVIDER)) {
				_updateDialog.show();
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
				locationHandler.postDelayed(new Runnable() { @Override public void run() { showLocationError("Timed-out in getting location, please try again.", setToHome); }}, locationSearchTimeout);
			} else {
				showLocationError("An active location provider was not detected on your device.  You need to enable GPS or location via Wifi / Network in order to detect your location.", setToHome);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Passing null to removeCallbacksAndMessages clears every pending runnable on the handler,
	 * including timeouts. Both null checks let this run before any lookup has started.
	 */
	private void stopLocationUpdates() {
		if (locationHandler != null) {
			locationHandler.removeCallbacksAndMessages(null);
		}
		if (locationListener != null) {
			((LocationManager) getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
		}
	}

	/**
	 * Unregistering and cancelling the timeout first stops a late timeout dialog from appearing
	 * after a fix has arrived. The coordinates then go to a reverse-geocoding request.
	 */
	private void locationChanged(LocationManager locationManager, Location location, final boolean setToHome) {
		try {
			locationManager.removeUpdates(locationListener);
			

			locationHandler.removeCallbacksAndMessages(null);
			String url = "http://maps.googleapis.com/maps/api/geocode/json?latlng=" + location.getLatitude() + "," + location.getLongitude() + "&sensor=true";
			
			// The region name is lowercased and stripped of spaces to build the downloader's path
			// argument; for example, "North Shore" becomes "northshore/feeds".
			String region = _application._region.toLowerCase(Locale.ENGLISH).replace(" ", "");
			PS_HttpRetrieverV3 _downloader = new PS_HttpRetrieverV3(this, url, region+"/feeds", false, true, new PS_HttpRetrieverV3.HttpRetrieverListenerV3() {
				@Override
				public void finished(String result, boolean fromCache, boolean cacheAvailable) {
					// A response that fails to parse is only printed.
					try {
						JSONObject root = new JSONObject(result);
						downloadedCurrentLocation(root, setToHome);
					}
					catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				@Override
				public void failed(DownloaderException2 ex, boolean cacheAvailable) {
					if (_updateDialog != null) {
						_updateDialog.dismiss();
					}
					// On download failure the progress dialog is closed and a Retry/Cancel dialog
					// is offered.
					failedResponse(new AlertDialog.Builder(LocationManagerActivity.this), setToHome);
				}

				@Override
				public void downloading() { }

				@Override
				public void cancelled() { }
			});
			// The resource string is parsed as a boolean, so any value other than "true" turns
			// logging off.
			_downloader.setShowLogs(Boolean.parseBoolean(getResources().getString(R.string.showlogs)));
			_downloader.startDownloading();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks at every result whose types include postal_code and takes the long_name of that
	 * result's address component typed postal_code. A later match overwrites an earlier one, so
	 * the last one found wins. If none is found, the empty string goes to confirmZip, which shows
	 * the failure dialog.
	 */
	private void downloadedCurrentLocation(JSONObject root, final boolean setToHome) {
		try {
			String detectedZip = "";
			JSONArray results = root.getJSONArray("results");
			JSONObject currentItem;
			for (int i = 0; i < results.length(); i++) {
				currentItem = results.getJSONObject(i);

				if (!currentItem.isNull("types"))
				{
					JSONArray currentType = currentItem.getJSONArray("types");

					for (int ii = 0; ii < currentType.length(); ii++) {
						if (currentType.getString(ii).equals("postal_code"))
						{
							JSONArray addressComponents = currentItem.getJSONArray("address_components");
							JSONObject types;
							for (int iii = 0; iii < addressComponents.length(); iii++) {
								types = addressComponents.getJSONObject(iii);
								if (!types.isNull("types"))
								{
									JSONArray typesArray = types.getJSONArray("types");
									for (int iv = 0; iv < typesArray.length(); iv++) {
										if (typesArray.getString(iv).equals("postal_code"))
										{
											detectedZip = types.getString("long_name");
										}
									}
								}
							}
						}
					}
				}
			}
			confirmZip(detectedZip, setToHome);
		} catch (JSONException e) {
			_updateDialog.dismiss();
			Log.e(this.getClass().getSimpleName(), "Error  - " + e);
			e.printStackTrace();
		}
	}

	private void confirmZip(String zipCode, final boolean setToHome) {
		// Created up front so every failure path below fills in and shows the same builder.
		final AlertDialog.Builder ad = new AlertDialog.Builder(this);
		
		try {
			if (!zipCode.equals("")) {
				PSDMFeedManager.getLocationFromZipCode(zipCode, new PSDMFeedManager.PSDMFeedListener() {
					@Override
					public void onSuccess(Object result) {
						if (_updateDialog != null) {
							_updateDialog.dismiss();
						}
	
						final ArrayList<CO_LocationItem> searchList = (ArrayList<CO_LocationItem>) result;
						// Only the first lookup result is used as the detected location.
						if (searchList.size() > 0)
						{
							locationChecked(searchList.get(0), setToHome);
						}
						else
						{
							failedResponse(ad, setToHome);
						}
					}
	
					@Override
					public void onFailure(DownloaderException exception) {
						if (_updateDialog != null) {
							_updateDialog.dismiss();
						}
						failedResponse(ad, setToHome);
					}
	
					@Override
					public void onCancelled() {
						if (_updateDialog != null) {
							_updateDialog.dismiss();
						}
					}
				});
			} else {
				failedResponse(ad, setToHome);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Not yet saved: the user is asked to confirm adding it. Saved and setToHome: an informational
	 * dialog, whose OK moves it to the top. Saved and not setToHome: the existing entry is
	 * selected directly.
	 */
	private void locationChecked(final CO_LocationItem newLocation, final boolean setToHome) {
		try {
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			int cnt = -1, listL1 = _savedLocations.size();
			for (int i = 0; i < listL1; i++) {
				if (_savedLocations.get(i).id.equals(newLocation.id)) {
					cnt = i;
				}
			}
			final int counts = cnt;
			if (counts == -1) {
				
				ad.setMessage("We have detected your location as being " + newLocation.name);
				
				ad.setPositiveButton("Use Location", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						onDuplicateIdentified(newLocation, setToHome);
					}
				});
				ad.show();
			} else if (setToHome) {
				
				String title = "Duplicate Location";
				String message = "The location we have detected is already in your saved list.";

				// Index 0 means it is already the home entry, so whenNotAlreadyHome will leave the
				// list as it is.
				if (counts == 0){
					title = "Already Home Location";
					message = "The location we have detected is already your home location.";
				}
				ad.setTitle(title);
				ad.setMessage(message);
				ad.setNeutralButton("Okay", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) { 
						dialog.dismiss();
						whenNotAlreadyHome(counts);
					}
				});
				ad.show();
			} else {
				itemSelected(counts);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appends the location and resets the search page. With setToHome it moves the new last entry
	 * to the front and selects index 0; otherwise it selects the last index. For example, adding C
	 * to [A,B] gives [C,A,B] or selects index 2.
	 */
	private void onDuplicateIdentified(CO_LocationItem newLocation, boolean setToHome){
		try {
			_savedLocations.add(newLocation);
			_dragSortAdapter.notifyDataSetChanged();
			goBackwards();
			hideKeyboard();
			_searchLocations.setText("");
			onDisplaySearchResults(new ArrayList<CO_LocationItem>());
			
			News12_TrackingHelper.WeatherSaveLocationTracking(this, newLocation.name);
			
			if(setToHome){
				// Both references point at the same list, so size()-1 is the index of the item
				// just appended.
				CO_LocationItem item = _dragSortAdapter._savedLocationArray.get(_savedLocations.size()-1);
				_dragSortAdapter._savedLocationArray.remove(_savedLocations.size()-1);
				_dragSortAdapter._savedLocationArray.add(0, item);
				_savedLocations = _dragSortAdapter._savedLocationArray;
				_dragSortAdapter.notifyDataSetChanged();
				
				TextView currentLocation = ((TextView)findViewById(R.id.locations_currentlocation));
				currentLocation.setText(_savedLocations.get(0).name);
				
				News12_TrackingHelper.WeatherHomeTracking(this, _savedLocations.get(0).name);
				
				itemSelected(0);
			} else {
				itemSelected(_savedLocations.size()-1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * When counts is 0 the entry is already first and nothing happens. Otherwise it is moved to
	 * index 0, the label is updated, and itemSelected saves and closes.
	 */
	private void whenNotAlreadyHome(int counts){
		if (counts != 0) {
			try {
				CO_LocationItem item = _dragSortAdapter._savedLocationArray.get(counts);
				_dragSortAdapter._savedLocationArray.remove(counts);
				_dragSortAdapter._savedLocationArray.add(0, item);
				_savedLocations = _dragSortAdapter._savedLocationArray;
				_dragSortAdapter.notifyDataSetChanged();
				
				TextView currentLocation = ((TextView)findViewById(R.id.locations_currentlocation));
				currentLocation.setText(_savedLocations.get(0).name);
				
				News12_TrackingHelper.WeatherHomeTracking(this, _savedLocations.get(0).name);
				
				itemSelected(0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Retry restarts the whole lookup with the same setToHome value; Cancel only closes the
	 * dialog.
	 */
	private void failedResponse(AlertDialog.Builder ad, final boolean setToHome){
		try {
			ad.setTitle("Unable to Find Location");
			ad.setMessage("We could not find your location using the location service.  Retry?");
			ad.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getLocationFromProvider(setToHome);
				}
			});
			ad.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					dialog.cancel();
				}
			});
			
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Stops updates and pending timeouts first, so a late fix or a second timeout cannot arrive
	 * while this dialog is up. This method is used both for timeouts and when no provider is
	 * found.
	 */
	protected void showLocationError(String message, final boolean setToHome) {
		try {
			stopLocationUpdates();
			if (_updateDialog != null) {
				_updateDialog.dismiss();
			}
			final AlertDialog.Builder ad = new AlertDialog.Builder(this);
			ad.setTitle("No Location Service Available");
			ad.setMessage(message);
			ad.setPositiveButton("Retry", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					getLocationFromProvider(setToHome);
				}
			});
			ad.setNeutralButton("Cancel", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) { 
					dialog.cancel();
				}
			});
			ad.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Re-syncs from the adapter, then overwrites the file with the whole list. Failures are only
	 * printed, and callers go on to finish anyway.
	 */
	private void saveData() {
		try {
			_savedLocations = _dragSortAdapter._savedLocationArray;
			if (modificationsDone) {
				SharedPreferences sPrefs = getSharedPreferences(News12Application.mSharedPreferencesName, MODE_PRIVATE);
				SharedPreferences.Editor editPrefs = sPrefs.edit();
				editPrefs.putBoolean(getString(R.string.locationdatachanged), true);
				// commit writes synchronously, so the flag is stored before the activity finishes.
				editPrefs.commit(); 
			}

			FileOutputStream fos = openFileOutput(KEY_WEATHERLOCATIONS+"_"+News12Application.mSharedPreferencesName+".bodge", Context.MODE_PRIVATE);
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
	 * Page 0 holds the saved list and page 1 holds the search; the animations make the pages slide
	 * in the matching direction.
	 */
	private void goBackwards() {
		if (_viewFlipper != null) {
			_viewFlipper.setInAnimation(this, R.anim.in_from_left);
			_viewFlipper.setOutAnimation(this, R.anim.out_to_right);
			_viewFlipper.setDisplayedChild(0);
		}
	}

	private void goForwards() {
		if (_viewFlipper != null) {
			_viewFlipper.setInAnimation(this, R.anim.in_from_right);
			_viewFlipper.setOutAnimation(this, R.anim.out_to_left);
			_viewFlipper.setDisplayedChild(1);
		}
	}

	protected void hideKeyboard() {
		if (_searchLocations != null) {
			InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_searchLocations.getWindowToken(), 0);
		}
	}
	
	/**
	 * Measures only the first row and assumes every row has the same height. For example, 3 rows
	 * of 120 px with 2 px dividers give 120*3 + 2*2 = 364. A missing or empty adapter leaves the
	 * height unchanged.
	 */
	protected void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter listAdapter = listView.getAdapter(); 
		if (listAdapter == null || listAdapter.getCount() == 0)
			return;

		int itemHeight = 0;
		View listItem = listAdapter.getView(0, null, listView);
		if (listItem instanceof ViewGroup)
		{
			listItem.setLayoutParams(new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT));
		}

		// measure(0,0) uses UNSPECIFIED for both dimensions, so the row reports its natural
		// height.
		listItem.measure(0, 0);
		itemHeight = listItem.getMeasuredHeight(); 
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = itemHeight * listAdapter.getCount() + ((listView.getDividerHeight()) * (listAdapter.getCount()-1));
		listView.setLayoutParams(params);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Analytics foreground tracking runs only when this resource string parses as true.
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
			comScore.onEnterForeground();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))) {
			comScore.onExitForeground();
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the listener and timeouts before teardown so none of them fire after the
		// activity is gone.
		stopLocationUpdates();
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// super is not called; this save, result code, finish and animation take the place of the
		// default back behaviour.
		saveData();
		setResult(homeLocationChanged ? RESULT_FIRST_USER : RESULT_CANCELED);
		finish();
		overridePendingTransition(R.anim.stay, R.anim.out_to_bottom);
	}
}
