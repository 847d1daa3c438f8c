/*
 * Shows the user's saved places with live driving routes and travel times from the device
 * location, inside a parent traffic fragment. Places load from a private serialized file (or start
 * as home and work defaults) and sit in `addresses`, which is index-aligned with three route
 * lists; every add, delete, move and download result must keep those four lists in step. Route
 * requests go through the SDK's RouteManager, and results arrive in callbacks that update the
 * lists and the list adapter. A ViewFlipper switches between the route list (child 0) and a place
 * editor (child 1), and the action bar and back handling depend on which child is showing. Edits
 * are saved when the editor closes with Done or the system back button, and after results from the
 * place and contact activities.
 */
package com.sollario.phone.news12.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.news12volleydownloader.customobjects.CO_Omniture;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.inrix.sdk.ICancellable;
import com.inrix.sdk.InrixCore;
import com.inrix.sdk.RouteManager;
import com.inrix.sdk.model.GeoPoint;
import com.inrix.sdk.model.Route;
import com.inrix.sdk.model.RoutesCollection;
import com.inrix.sdk.model.TravelTimeResponse;
import com.inrix.sdk.model.TripInformation;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.Activity_AddPlace;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.adapters.Adapter_Traffic_RouteList;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.traffic.RouteAddress;
import com.sollario.phone.news12.traffic.RouteAddressSave;
import com.sollario.phone.news12.traffic.RouteInfo;
import com.sentinelbd.news12.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

/**
 * Implements both action-bar listener interfaces, so the shared action bar calls back into this
 * fragment for the back and context buttons while it is showing.
 */
public class Fragment_Routes extends BaseFragment implements News12ActionBar.ActionBarListener, News12ActionBar.ActionBarContextButtonListener
{
	/**
	 * Base of the private file name for saved places; the full name also includes the
	 * application's preference name, so the read and write paths in grabSavedPlaces and
	 * saveYourPlaces must build it the same way.
	 */
	private String SAVED_ROUTES = "myroutes";

	/**
	 * Page-tracking record; its fields are overwritten before each onOmnitureCheck call when the
	 * view changes.
	 */
	public CO_Omniture mOmniData;

	private ExpandableListView	_routesList;
	private ViewFlipper 			  _viewflipper;

	private Adapter_Traffic_RouteList 		_routesListAdapter;

	/**
	 * The three route lists below are index-aligned with addresses: slot i holds the downloaded
	 * collection, route list and per-route info for place i, or null until a download for that
	 * place succeeds.
	 */
	public ArrayList<RoutesCollection> 	 routesCollection;
	public ArrayList<List<Route>> 		 	 routes;
	public ArrayList<List<RouteInfo>>	 	 routesInfo;
	public ArrayList<RouteAddress> 		   addresses;

	private News12ActionBar 			   _actionBar;

	private Fragment_Traffic _trafFrag;

	/**
	 * Index of the place being edited in the place activity; -1 means the editor was opened to
	 * create a new place.
	 */
	private int _editingPlace = -1;

	/**
	 * Latest device location used as the route origin; when it is null, downloadRoute reports the
	 * location as unknown instead of requesting.
	 */
	private Location _yourLocation;

	/**
	 * The place and name-edit flag are held between pickFromLocation and openFromPick so the
	 * editor can be reopened after a map pick.
	 */
	private RouteAddress mExistingPlace;
	private boolean mCouldEditName;

	/**
	 * Distances are compared against Location.distanceTo, which returns metres, so routes are
	 * refused beyond 160 km (unless the place opts out) and at or under 200 m.
	 */
	private final int MAX_ROUTE_DISTANCE = 160000;
	private final int MIN_ROUTE_DISTANCE = 200;

	/**
	 * Master switch checked by downloadRoute; when false no route requests are made.
	 */
	private boolean ROUTES_ON = true;
	
	/**
	 * Holds the handles of requests started in downloadRoute so onDestroy can cancel any that are
	 * still pending.
	 */
	private Stack<ICancellable> _routeRequests = new Stack<ICancellable>();
	
	@Override
	public void sortActivityCreated(Bundle savedInstanceState)
	{
		// Loading places here needs the list view from sortViewCreation and the traffic fragment
		// from setTrafficFragment, since createListAdapter uses both.
		grabSavedPlaces();
	}
	
	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.fragment_routes, container, false); 

		_routesList = (ExpandableListView)view.findViewById(R.id.routeslist);
		_viewflipper = (ViewFlipper)view.findViewById(R.id.viewflipper);

		// The ViewFlipper must already be found, because setupActionBar picks the action-bar
		// layout from the displayed child.
		setupActionBar();

		return view;
	}

	@Override
	public void onDestroy()
	{
		// Cancels every recorded route request so no callback updates this fragment after it is
		// destroyed.
		while(!_routeRequests.isEmpty())
		{
			_routeRequests.pop().cancel();
		}
		super.onDestroy();
	}

	public void setTrafficFragment(Fragment_Traffic trafficFragment)
	{
		_trafFrag = trafficFragment;
		// Copies the parent's last location so distance checks work before any
		// invokeLocationUpdate call.
		_yourLocation = _trafFrag._yourLocation;
	}

	public void invokeLocationUpdate(Location location)
	{
		_yourLocation = location;
	}

	/**
	 * Returns from the place editor to the route list: removes the editor fragment added in
	 * openEditPlaces by its "editroutes" tag, redraws the list, then re-requests any place still
	 * waiting for its first route.
	 */
	private void openRoutesView()
	{
		_viewflipper.setDisplayedChild(0);
		_trafFrag.showHideTimeContainer(true);
		actionbar_for_routes();
		FragmentManager fMan = getChildFragmentManager();
		Fragment editRoutesFragment = fMan.findFragmentByTag("editroutes");
		if(editRoutesFragment != null)
		{
			fMan.beginTransaction().remove(editRoutesFragment).commit();
		}
		_routesListAdapter.notifyDataSetChanged();
		checkForRoutesThatNeedDownloading();
	}

	/**
	 * Builds the place list from the saved file, or from the home and work defaults when no file
	 * exists, then requests routes for every place. The route lists are recreated first because
	 * createListAdapter appends one null slot per place to them.
	 */
	private void grabSavedPlaces()
	{
		routesCollection = new ArrayList<RoutesCollection>();
		routes = new ArrayList<List<Route>>();
		routesInfo = new ArrayList<List<RouteInfo>>();

		try
		{
			//SERIALIZE GRAB
			Log.d("Morgan","Reading routes...");
			
			// Only checks that the file exists; the same name is passed to openFileInput below.
			File routeSave = getActivity().getFileStreamPath(SAVED_ROUTES+"_"+News12Application.mSharedPreferencesName+".bodge");
			
			if(routeSave.exists())
			{
				FileInputStream fis = getActivity().openFileInput(SAVED_ROUTES+"_"+News12Application.mSharedPreferencesName+".bodge");
				ArrayList<RouteAddressSave> inAddresses;
				try
				{
					ObjectInputStream is = new ObjectInputStream(fis);
					// The file holds a serialized list of RouteAddressSave objects written by
					// saveYourPlaces; each Address is stored as a Gson JSON string because the
					// list is written with ObjectOutputStream.
					inAddresses = (ArrayList<RouteAddressSave>) is.readObject();
					is.close();
				}
				finally
				{
					fis.close();
				}

				Log.d("Morgan","Read!");
				
				addresses = new ArrayList<RouteAddress>();
				if(inAddresses != null)
				{
					Gson gson = new GsonBuilder().create();
					for(int i = 0; i < inAddresses.size(); i++)
					{
						RouteAddressSave sa = inAddresses.get(i);
						RouteAddress address = new RouteAddress();
						address.addressName = sa.addressName;
						address.address = gson.fromJson(sa.addressJSON, Address.class);
						// Copies the saved favourite contact and its type, which the share dialog
						// uses as its first button.
						address.inrixContact = sa.inrixContact;
						address.inrixType = sa.inrixType;
						addresses.add(address);
					}
					
				}
				createListAdapter(addresses);
				requestAllRoutes();
			}
			else
			{
				Log.d("Morgan","Creating default places");
				
				addresses = firstTimePlaces();
				createListAdapter(addresses);
				// Writes the defaults straight away so later launches take the file branch.
				saveYourPlaces();
				requestAllRoutes();
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			// On a read or parse failure the defaults are shown, but only if no adapter was built
			// yet; in that case no save and no route request happen.
			if(_routesListAdapter == null)
			{
				routesCollection.clear();
				routes.clear();
				routesInfo.clear();
				addresses = firstTimePlaces();
				createListAdapter(addresses);
			}
		}
	}

	/**
	 * Two places with names but no address, so clicking either one opens the address editor
	 * through childItemClicked.
	 */
	private ArrayList<RouteAddress> firstTimePlaces()
	{
		ArrayList<RouteAddress> defaultPlaces = new ArrayList<RouteAddress>();

		RouteAddress address = new RouteAddress();
		address.addressName = getString(R.string.traffic_address_HOME);
		address.address = null;
		defaultPlaces.add(address);

		RouteAddress address1 = new RouteAddress();
		address1.addressName = getString(R.string.traffic_address_WORK);
		address1.address = null;
		defaultPlaces.add(address1);

		return defaultPlaces;
	}

	/**
	 * Serializes the adapter's place list, converting each Address to JSON, and overwrites the
	 * private file in MODE_PRIVATE. Any failure is logged and the previous file contents are kept
	 * only if the write never started.
	 */
	private void saveYourPlaces()
	{
		try
		{
			ArrayList<RouteAddress> yourPlaces = _routesListAdapter.addresses; 
			
			ArrayList<RouteAddressSave> saveable = new ArrayList<RouteAddressSave>();
			Gson gson = new GsonBuilder().create();
			for(RouteAddress a : yourPlaces)
			{
				RouteAddressSave as = new RouteAddressSave();
				as.addressName = a.addressName;
				as.addressJSON = gson.toJson(a.address);
				as.inrixContact = a.inrixContact;
				as.inrixType = a.inrixType;
				
				saveable.add(as);
			}
			
			Log.d("Morgan","Saving places...");
			
			FileOutputStream fos;
			fos = getActivity().openFileOutput(SAVED_ROUTES+"_"+News12Application.mSharedPreferencesName+".bodge", Context.MODE_PRIVATE);
			try
			{
				ObjectOutputStream os = new ObjectOutputStream(fos);
				os.writeObject(saveable);
				os.close();
			}
			finally
			{
				fos.close();
			}
			
			Log.d("Morgan","Saved!");
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Appends one null slot per place to each route list, then builds a new adapter that shares
	 * these same list objects, so later writes to the fragment's lists show up in the adapter
	 * without copying.
	 */
	private void createListAdapter(ArrayList<RouteAddress> yourPlaces)
	{
		int placeCount = addresses.size();
		for(int i = 0; i < placeCount; i++)
		{
			routesCollection.add(null);
			routes.add(null);
			routesInfo.add(null);
		}

		Adapter_Traffic_RouteList.RouteRefreshListener refreshListener = new Adapter_Traffic_RouteList.RouteRefreshListener()
		{
			@Override
			public void refreshRoute(int addressIndex, RouteAddress addressData)
			{
				// Refreshes the origin from the parent before requesting, so a pull-to-refresh
				// uses the newest location fix.
				_yourLocation = _trafFrag._yourLocation;
				requestRoute(addressIndex);
			}
		};

		Adapter_Traffic_RouteList.ShareButtonListener shareListener = new Adapter_Traffic_RouteList.ShareButtonListener()
		{
			@Override
			public void shareRoute(RouteAddress address,Route route, RouteInfo routeInfo)
			{
				selectShareInrixRoute(address,route,routeInfo);
			}
		};

		_routesListAdapter = new Adapter_Traffic_RouteList(getActivity(), yourPlaces, refreshListener, shareListener);

		_routesListAdapter.routesCollection = routesCollection;
		_routesListAdapter.routes = routes;
		_routesListAdapter.routesInfo = routesInfo;
		_routesListAdapter.updateDepartureTime(_trafFrag._trafficDate);

		_routesList.setAdapter(_routesListAdapter);
		_routesList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() 
		{
			@Override
			public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) 
			{
				childItemClicked(groupPosition,childPosition);
				// Returning false leaves the click unconsumed by this listener.
				return false;
			}
		});
	}

	public void createNewPlace()
	{
		// -1 tells onActivityResult to append the returned place rather than replace one.
		_editingPlace = -1;
		openPlaceEditor(null,true,true,false);
	}

	private void editAddress(int placeIndex)
	{
		_editingPlace = placeIndex;
		RouteAddress existingAddress = _routesListAdapter.addresses.get(placeIndex);
		// Names are editable only from index 2 on, so the first two places, which start as the
		// home and work defaults, keep their names.
		openPlaceEditor(existingAddress,placeIndex >= 2,true,false);
	}

	/**
	 * Launches the place activity with the place and edit flags as extras. The request code is
	 * 2014 while the route list is showing and 4028 while the editor is showing; only 2014 is
	 * handled directly in onActivityResult, and 4028 falls through to the child fragments. The
	 * activity is started from the parent fragment, so its result reaches this fragment only if
	 * the parent passes it on.
	 */
	private void openPlaceEditor(RouteAddress existingAddress,boolean canEditName,boolean canEditAddress,boolean fromPickFromMap)
	{
		Intent newPlaceAct = new Intent(getActivity(), Activity_AddPlace.class);
		newPlaceAct.putExtra("existingAddress", existingAddress);
		newPlaceAct.putExtra("canEditName", canEditName);
		newPlaceAct.putExtra("canEditAddress", canEditAddress);
		newPlaceAct.putExtra("yourLocation", _trafFrag._yourLocation);
		newPlaceAct.putExtra("fromPickFromMap", fromPickFromMap);

		int resultCode = 0;
		if(_viewflipper.getDisplayedChild() == 0)
		{
			resultCode = 2014;
		}
		else if(_viewflipper.getDisplayedChild() == 1)
		{
			resultCode = 4028;
		}

		getParentFragment().startActivityForResult(newPlaceAct,resultCode);
	}

	/**
	 * Reads the parent's location, not the local copy, so it can differ from _yourLocation until
	 * invokeLocationUpdate runs.
	 */
	public Location getYourLocation()
	{
		return _trafFrag._yourLocation;
	}

	/**
	 * Shows the editor: adds the edit-places child fragment tagged "editroutes" so openRoutesView
	 * can find and remove it, flips to child 1, hides the time picker and add button, and records
	 * the edit page.
	 */
	private void openEditPlaces()
	{
		ViewGroup container = (ViewGroup) getView().findViewById(R.id.routeedit_container);
		Fragment_Routes_EditPlaces editFrag = new Fragment_Routes_EditPlaces();
		editFrag.giveRoutesAdapter(this);
		getChildFragmentManager().beginTransaction().add(container.getId(), editFrag, "editroutes").commit();
		_viewflipper.setDisplayedChild(1);
		_trafFrag.showHideTimeContainer(false);
		actionbar_for_editplaces();
		_trafFrag.hideShowAddButton(false);
		mOmniData._contentType = "route";
		mOmniData._hierarchy ="androidPhone:news 12 "+ mApplication._region.toLowerCase(Locale.ENGLISH) +":traffic:route";
		mOmniData._pageName = "androidPhone - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH) +" - traffic report, map, resources & stories - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH)+":traffic - route - edit";
		onOmnitureCheck(mOmniData);
	}

	private void childItemClicked(int gpos, int cpos)
	{
		try
		{
			// child type 1 is a route row
			if(_routesListAdapter.getChildType(gpos, cpos) == 1)
			{			
				RoutesCollection data = routesCollection.get(gpos);
				if(data == null)
				{
					Log.e("Morgan","Route data was null");
				}
				else
				{
					_trafFrag.displayRouteOnTheMap(cpos,addresses.get(gpos).addressName, data);
				}
			}
			else
			{
				// For non-route rows, a place without an address opens the editor, and a place
				// reported as too far gets its distance check turned off and is requested again;
				// other states do nothing.
				RouteAddress route = _routesListAdapter.addresses.get(gpos);
				if(route.address == null)
				{
					editAddress(gpos);
				}
				else if(route.routeStatus == RouteAddress.ROUTE_STATUS.TOO_FAR)
				{
					route.ignoreDistanceAway = true;
					requestRoute(gpos);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Called after the user picks a departure time. For each place that already has routes, the
	 * adapter's departure time is set (now for index 0, otherwise the parent's chosen date). Then
	 * each non-null route either triggers a fresh route request (now) or a travel-time request for
	 * the chosen time.
	 */
	public void timeSelected()
	{
		int numAddresses = addresses.size();
		for(int i = 0; i < numAddresses; i++)
		{
			List<Route> routes = _routesListAdapter.routes.get(i);
			if(routes != null)
			{
				int routeCount = routes.size();
				if(_trafFrag._currentlySelectedTimeIndex == 0)
				{
					_routesListAdapter.updateDepatureTimeToNow();
				}
				else
				{
					_routesListAdapter.updateDepartureTime(_trafFrag._trafficDate);
				}
				for(int r = 0; r < routeCount; r++)
				{
					Route route = routes.get(r);
					_routesListAdapter.informUpdating(i);
					if(route != null)
					{
						if(_trafFrag._currentlySelectedTimeIndex == 0)
						{
							requestRoute(i);
						}
						else
						{
							downloadRouteTimes(route,i,r);
						}
					}
				}
			}
		}
	}

	/**
	 * Offers three ways to share a route's arrival time: the saved favourite contact (labelled
	 * with that contact, or a set-favourite prompt when none is saved), a text message with no
	 * recipient, or an email with no recipient.
	 */
	private void selectShareInrixRoute(final RouteAddress address,final Route route, final RouteInfo routeInfo)
	{
		try
		{
			String message = getString(R.string.traffic_shareroute_title); 
			message = message.replace("{destination}",address.addressName);

			String posBtnText = getString(R.string.traffic_shareroute_setfavorite);
			if(address.inrixContact != null && !address.inrixContact.isEmpty())
			{
				posBtnText = address.inrixContact;
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(message)
			.setCancelable(true)
			.setPositiveButton(posBtnText, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					sendInrixTimeUsingFavourite(address,route,routeInfo);
				}
			})
			.setNeutralButton(R.string.Text, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					sendInrixTimeViaText("",address,route,routeInfo);
				}
			})
			.setNegativeButton(R.string.Email, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
					sendInrixTimeViaEmail("",address,route,routeInfo);
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void sendInrixTimeUsingFavourite(RouteAddress address,Route route, RouteInfo routeInfo)
	{
		String inrixContact = address.inrixContact;
		RouteAddress.CONTACT_TYPE inrixType = address.inrixType;

		// With no favourite saved, the place is remembered and the contact picker starts with
		// request code 2015; onActivityResult stores the chosen contact on this place and saves.
		if(inrixContact == null || inrixContact.isEmpty())
		{
			_lastShared = address;
			Intent setFav = new Intent(getActivity(), Activity_AddPlace.class);
			setFav.putExtra("openinrix", true);
			getParentFragment().startActivityForResult(setFav,2015);
		}
		else
		{
			if(inrixType == RouteAddress.CONTACT_TYPE.EMAIL)
			{
				sendInrixTimeViaEmail(inrixContact, address, route, routeInfo);
			}
			else
			{
				sendInrixTimeViaText(inrixContact, address, route, routeInfo);
			}
		}
	}

	private void sendInrixTimeViaEmail(String emailAddress,RouteAddress address,Route route, RouteInfo routeInfo)
	{
		try
		{
			Bundle subjectAndBody = generateSubjectAndBody(address,route,routeInfo,false);

			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.putExtra(Intent.EXTRA_SUBJECT, subjectAndBody.getString("subject"));
			// The body uses "<br/>" breaks for email (see generateSubjectAndBody), so it is passed
			// through Html.fromHtml to turn them into text line breaks.
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(subjectAndBody.getString("body")));
			emailIntent.setType("message/rfc822");

			// An empty address leaves the recipient blank for the user to fill in.
			if(!emailAddress.isEmpty())
			{
				String[] contactEmail = {emailAddress};
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, contactEmail);
			}

			startActivity(emailIntent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private RouteAddress _lastShared;
	private void sendInrixTimeViaText(String phoneNumber,RouteAddress address,Route route, RouteInfo routeInfo)
	{
		try
		{
			Bundle subjectAndBody = generateSubjectAndBody(address,route,routeInfo,true);
			String body = subjectAndBody.getString("body");

			// With an empty number this is just "sms:", which opens a message with no recipient;
			// the text travels in the "sms_body" extra.
			Uri smsUri = Uri.parse("sms:"+phoneNumber);
			Intent intent = new Intent(Intent.ACTION_VIEW,smsUri);
			intent.putExtra("sms_body", body);
			startActivity(intent);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Builds a "subject" and "body" pair for sharing. The arrival time is the departure time plus
	 * routeInfo.travelTime minutes; for example, leaving at 5:10 PM with a 25-minute trip gives
	 * "05:35 PM" under the "hh:mm aa" pattern. Text messages break lines with "\n" and emails with
	 * "<br/>", and emails get an extra suffix paragraph.
	 */
	private Bundle generateSubjectAndBody(RouteAddress address,Route route, RouteInfo routeInfo,boolean isTextMessage)
	{
		Bundle result = new Bundle();

		String newLine;
		if(isTextMessage)
			newLine = "\n";
		else
			newLine = "<br/>";

		SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm aa");

		if(_trafFrag._currentlySelectedTimeIndex == 0)
		{
			// When "now" is selected the parent's shared departure date is reset to the current
			// time, so the arrival shown is based on the moment of sharing.
			_trafFrag._trafficDate = Calendar.getInstance();
		}

		Calendar leavingTime = _trafFrag._trafficDate;
		Calendar arriveTime = (Calendar)leavingTime.clone();
		arriveTime.add(Calendar.MINUTE, routeInfo.travelTime);

		String arrivalString = getString(R.string.traffic_shareroute_share_arrivaltime);
		arrivalString = arrivalString.replace("{time}",timeFormat.format(arriveTime.getTime()));

		String headingTo = getString(R.string.traffic_shareroute_share_headingto); 
		headingTo = headingTo.replace("{destination}", address.addressName);

		result.putString("subject", arrivalString + " " + headingTo);

		String body = headingTo + newLine +	arrivalString;

		// A leaving time is added only for a future departure; the string is appended directly
		// after the arrival text.
		if(_trafFrag._currentlySelectedTimeIndex != 0)
		{
			String leavingString = getString(R.string.traffic_shareroute_share_leavingat);
			leavingString = leavingString.replace("{time}",timeFormat.format(leavingTime.getTime()));
			body += leavingString;
		}

		TripInformation.TravelTime.RouteQuality[] quality = TripInformation.TravelTime.RouteQuality.values();
		String trafficFlow = "";
		// routeQuality is stored as an ordinal (see updateRouteTravelTime), so indexing values()
		// turns it back into the enum constant; qualities with no case leave the flow line empty.
		switch(quality[routeInfo.routeQuality])  
		{
		case FREE_FLOW: 
			trafficFlow = getString(R.string.traffic_share_freeflow) + " "+ getString(R.string.traffic_share_traffic);
			break;
		case MODERATE:  
			trafficFlow = getString(R.string.traffic_share_moderate) + " "+ getString(R.string.traffic_share_traffic);
			break;
		case HEAVY:  
			trafficFlow = getString(R.string.traffic_share_heavy) + " "+ getString(R.string.traffic_share_traffic);
			break;
		case STOP_AND_GO:  
			trafficFlow = getString(R.string.traffic_share_stopandgo) + " "+ getString(R.string.traffic_share_traffic);
			break;
		case CLOSED:  
			trafficFlow = getString(R.string.traffic_share_routeclosed);
			break;
		default: break;
		}

		body += newLine + trafficFlow;

		if(route.getSummary() != null && route.getSummary() != null)
		{
			String summary = route.getSummary().getText();
			if(summary != null)
			{
				body += newLine + summary;
			}
		}

		if(!isTextMessage)
		{
			body += newLine + newLine + getString(R.string.traffic_shareroute_share_suffix);
		}

		result.putString("body", body);

		return result;
	}

	/**
	 * Re-requests only places whose status is still GRABBING_ROUTE and whose route slot is still
	 * empty; places that already have data or another status are left alone.
	 */
	private void checkForRoutesThatNeedDownloading()
	{
		int count = addresses.size();
		for(int i = 0; i < count; i++)
		{
			RouteAddress address = addresses.get(i);
			if(address.routeStatus == RouteAddress.ROUTE_STATUS.GRABBING_ROUTE && routesCollection.get(i) == null)
			{
				requestRoute(i);
			}
		}
	}

	private void requestAllRoutes()
	{
		int count = addresses.size();
		for(int i = 0; i < count; i++)
		{
			requestRoute(i);
		}
	}

	/**
	 * For "now", the adapter shows the current time as departure and a full route download
	 * replaces any old routes. For a future time with no routes yet, routes are downloaded first
	 * with updateTimesAfter set, so the callback calls this method again and it then takes the
	 * per-route travel-time branch.
	 */
	private void requestRoute(int index)
	{
		List<Route> routeList = routes.get(index);
		if(_trafFrag._currentlySelectedTimeIndex == 0)
		{
			_routesListAdapter.updateDepatureTimeToNow();
			if(routeList == null)
				downloadRoute(index,false);
			else
				downloadRoute(index,false);
		}
		else
		{
			if(routeList == null)
				downloadRoute(index,true);
			else
			{
				int routecount = routeList.size();
				for(int i =0; i < routecount;i++)
				{
					synchronized (routeList) 
					{
						// Each route row is marked as updating before its travel-time request is
						// sent.
						_routesListAdapter.informUpdating(index);
						downloadRouteTimes(routeList.get(i),index,i);
					}
				}
			}
		}
	}

	/**
	 * Requests routes from the current location to place index, after the distance checks. For
	 * example, 150 m away is reported too close, 170,000 m is reported too far unless
	 * ignoreDistanceAway is set, and 50,000 m is requested. Missing location or address stops the
	 * request without a callback.
	 */
	private void downloadRoute(final int index,final boolean updateTimesAfter)
	{
		try
		{
			if(ROUTES_ON)
			{
				if(_yourLocation == null)
					_routesListAdapter.informLocationUnknown();
				else
				{
					final RouteAddress addressData = _routesListAdapter.addresses.get(index);

					Address destination = addressData.address;
					if(destination == null )
						Log.e("Morgan","No destination");
					else
					{
						Location destinationLocation = new Location("");
						destinationLocation.setLatitude(destination.getLatitude());
						destinationLocation.setLongitude(destination.getLongitude());

						float distanceBetween = _yourLocation.distanceTo(destinationLocation);
						if(!addressData.ignoreDistanceAway && distanceBetween > MAX_ROUTE_DISTANCE)
							_routesListAdapter.addressIsTooFarAway(index);
						else if( distanceBetween <= MIN_ROUTE_DISTANCE)
							_routesListAdapter.addressIsTooClose(index);
						else
						{
							_routesListAdapter.informUpdating(index);

							RouteManager.RouteOptions params = new RouteManager.RouteOptions(new GeoPoint(_yourLocation.getLatitude(), _yourLocation.getLongitude()), new GeoPoint(destination.getLatitude(), destination.getLongitude()));
							// Also asks for one alternate route alongside the main one.
							params.setOutputFields(50);
							params.setNumAlternates(1);

							Log.w("Morgan","Get Route for:"+index);
							ICancellable rc = InrixCore.getRouteManager().requestRoutes(params, new RouteManager.IRouteResponseListener() 
							{
								@Override
								public void onResult(RoutesCollection data) 
								{
									// The callback may arrive after the list has changed, so the
									// place is looked up again, and the result is ignored when
									// there is no adapter or the place is gone.
									int currentIndex = addresses.indexOf(addressData);
									if(_routesListAdapter != null && currentIndex != -1)
									{
										if(_trafFrag._currentlySelectedTimeIndex == 0)
										{
											_routesListAdapter.updateDepatureTimeToNow();
										}
										updateRoutesForPlace(currentIndex, data);
										// With updateTimesAfter the results trigger a second pass
										// through requestRoute to fetch times for the chosen
										// departure; otherwise the list is just redrawn.
										if(!updateTimesAfter)
											_routesListAdapter.notifyDataSetChanged();
										else
											requestRoute(currentIndex);
									}
								}
								@Override
								public void onError(com.inrix.sdk.Error error) 
								{
									Log.e("Morgan","Failed Routes: "+error.getErrorMessage());
									// Looks the place up again for the same reason as in onResult
									// before marking it failed.
									int currentIndex = addresses.indexOf(addressData);
									if(currentIndex != -1)
										_routesListAdapter.addressFailedToDownload(currentIndex);
								}
							});
							_routeRequests.add(rc);
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requests the travel time for one route at the chosen departure. The offset is truncated to
	 * whole minutes and then turned back into milliseconds; for example, a date 90.5 minutes ahead
	 * gives 90 minutes and 5,400,000 ms. A date in the past gives a negative offset. Results are
	 * written by indices captured now, not looked up again.
	 */
	private void downloadRouteTimes(final Route forRoute, final int addressIndex, final int routeIndex)
	{
		int minutesAway = Math.round(((_trafFrag._trafficDate.getTimeInMillis() - System.currentTimeMillis())/1000)/60);
		RouteManager.TravelTimeOptions options = new RouteManager.TravelTimeOptions(forRoute, 1, minutesAway * 60 * 1000);

		InrixCore.getRouteManager().requestTravelTimes(options, new RouteManager.ITravelTimeResponseListener() 
        {          
            @Override
            public void onResult(TravelTimeResponse data) 
            {
            	updateRouteTravelTime(addressIndex,routeIndex,data);
            }
            @Override
            public void onError(com.inrix.sdk.Error error) 
            {    
            	_routesListAdapter.addressFailedToDownload(addressIndex);
            }
        });
	}

	/**
	 * Asks the parent to let the user pick a point on the map. A picked address is written into
	 * the given place object; when no place is given, the picked address is not stored here.
	 */
	public void pickFromLocation(final RouteAddress existingPlace,final boolean couldEditName)
	{
		//pick location on map and add it
		mExistingPlace = existingPlace;
		mCouldEditName = couldEditName;
		_trafFrag.pickLocationFromMap(new Fragment_Traffic.PickFromMapListener() 
		{
			@Override
			public void cancelled() 
			{

			}   
			@Override
			public void addressSelected(Address selected) 
			{
				if(existingPlace != null)
				{
					existingPlace.address = selected;
				}
			}
		});

	}
	/**
	 * Reopens the editor for the place and name flag saved by pickFromLocation, marked as coming
	 * from a map pick.
	 */
	public void openFromPick()
	{
		openPlaceEditor(mExistingPlace,mCouldEditName,true,true);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// Result code 33 is checked before any request code, so any returning activity with that
		// code starts a map pick; if the extras cannot be read, the pick starts with no place.
		if(resultCode == 33)
		{
			try
			{
				pickFromLocation((RouteAddress)data.getParcelableExtra("existingData"),data.getBooleanExtra("canEditName", false));
			}
			catch(Exception e)
			{
				e.printStackTrace();
				pickFromLocation(null,false);
			}
		}
		else if(requestCode == 2014)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				if(data != null)
				{
					try
					{
						RouteAddress modifiedAddress = data.getParcelableExtra("modifiedAddress");
						if(modifiedAddress != null)
						{
							if(_editingPlace == -1)
							{
								// A new place goes at the end of all four lists, so its index is
								// the last one.
								addPlace(modifiedAddress);
								_editingPlace = addresses.size() -1;
							}
							else
							{
								updatePlace(_editingPlace, modifiedAddress);
							}
							_routesListAdapter.notifyDataSetChanged();
							// Fetches routes for the new or changed place before _editingPlace is
							// reset to -1.
							requestRoute(_editingPlace);
							_editingPlace = -1;
							saveYourPlaces();
						}
					}
					catch(Exception e)
					{
						e.printStackTrace();
					}
				}
			}
		}
		else if(requestCode == 2015)
		{
			if(resultCode == Activity.RESULT_OK)
			{
				try
				{
					// Stores the chosen contact on the place remembered by
					// sendInrixTimeUsingFavourite; the type extra must match a CONTACT_TYPE
					// constant name, or valueOf throws and nothing is saved.
					_lastShared.inrixContact =  data.getStringExtra("contact");
					_lastShared.inrixType = RouteAddress.CONTACT_TYPE.valueOf(data.getStringExtra("type"));
					_lastShared = null;

					saveYourPlaces();
				}
				catch(Exception e)
				{
					e.printStackTrace();
				}
			}
			
		}
		else
		{
			// Any other request code, such as 4028 from the editor view, is passed on to child
			// fragments that are attached and not being removed.
			FragmentManager childFragmentManager = getChildFragmentManager();
			if(childFragmentManager != null)
			{
				List<Fragment> nestedFragments = childFragmentManager.getFragments();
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
	}

	/**
	 * Chooses the action-bar layout that matches the view currently shown, with the route list as
	 * the fallback.
	 */
	public void setupActionBar() 
	{
		_actionBar =((MainActivity)getActivity()).getActionBarNEWS12();

		switch(_viewflipper.getDisplayedChild())
		{
		case 0: actionbar_for_routes(); break;
		case 1: actionbar_for_editplaces(); break;
		default: actionbar_for_routes(); break;
		}

	}
	/**
	 * Route-list layout: a back button, the routes controls and an "Edit" text button.
	 */
	private void actionbar_for_routes()
	{
		_actionBar.setActionbarListener(this);
		_actionBar.setActionBarContextButtonListener(this);
		_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON,News12ActionBar.ActionBarComponents.ROUTES);
		_actionBar.setRightButtonText(getString(R.string.Edit));


		_actionBar.findViewById(R.id.actionbar_image).setVisibility(View.GONE);
		_actionBar.findViewById(R.id.actionbar_alt_text).setVisibility(View.VISIBLE);
		((TextView)_actionBar.findViewById(R.id.actionbar_alt_text)).setText("My Routes");
	}
	/**
	 * Editor layout: no left button and a "Done" text button, which contextButton handles on child
	 * 1.
	 */
	private void actionbar_for_editplaces()
	{
		_actionBar.setActionbarListener(this);
		_actionBar.setActionBarContextButtonListener(this);
		_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.NONE,News12ActionBar.ActionBarComponents.RIGHTTEXT);
		_actionBar.setRightButtonText(getString(R.string.Done));

		_actionBar.findViewById(R.id.actionbar_image).setVisibility(View.GONE);
		_actionBar.findViewById(R.id.actionbar_alt_text).setVisibility(View.VISIBLE);
		((TextView)_actionBar.findViewById(R.id.actionbar_alt_text)).setText("My Routes");
	}

	@Override
	public void contextButton(View v) 
	{
		// On the route list, the reload button re-requests every place and any other context
		// button opens the editor. In the editor, the button acts as Done: it restores the add
		// button, returns to the list, saves the places and records the route page.
		switch(_viewflipper.getDisplayedChild())
		{
		case 0: 
			if(v.getId() == R.id.facebook_webview_reload)
			{
				requestAllRoutes();
			}
			else
			{
				openEditPlaces();
			}
			
			break;
		case 1: 
			_trafFrag.hideShowAddButton(true);
			openRoutesView();
			saveYourPlaces();
			mOmniData._contentType = "route";
			mOmniData._hierarchy ="androidPhone:news 12 "+ mApplication._region.toLowerCase(Locale.ENGLISH) +":traffic:route";
			mOmniData._pageName = "androidPhone - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH) +" - traffic report, map, resources & stories - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH)+":traffic - route";
			onOmnitureCheck(mOmniData);
			
			break;
		default: break;
		}
	}

	@Override
	public void backButton() 
	{
		// Back from the route list sends the parent back to its normal map view and records the
		// front page; back from the editor returns to the route list and records the route page.
		switch(_viewflipper.getDisplayedChild())
		{
		case 0: 
			if(_trafFrag != null)
			{
				_trafFrag.viewNormalMap(false, false,true);
				mOmniData._contentType = "front";
				mOmniData._hierarchy ="androidPhone:news 12 "+ mApplication._region.toLowerCase(Locale.ENGLISH) +":traffic:front";
				mOmniData._pageName = "androidPhone - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH) +" - traffic report, map, resources & stories - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH)+":traffic - front";		
				onOmnitureCheck(mOmniData);
			}
			break;
		case 1: 
			openRoutesView();
			mOmniData._contentType = "route";
			mOmniData._hierarchy ="androidPhone:news 12 "+ mApplication._region.toLowerCase(Locale.ENGLISH) +":traffic:route";
			mOmniData._pageName = "androidPhone - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH) +" - traffic report, map, resources & stories - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH)+":traffic - route";
			onOmnitureCheck(mOmniData);
			break;
		default: break;
		}
	}

	/**
	 * Adds the place with empty route slots so every list keeps the same length; the adapter is
	 * not rebuilt here.
	 */
	public void addPlace(RouteAddress newAddress)
	{
		try
		{
			addresses.add(newAddress);
			routesCollection.add(null);
			routes.add(null);
			routesInfo.add(null);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces only the place; its route slots keep the old data until the next download
	 * overwrites them.
	 */
	public void updatePlace(int placeIndex, RouteAddress updatedAddress)
	{
		try
		{
			addresses.set(placeIndex, updatedAddress);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Moves the place and its route slots rather than swapping them. For example, [A,B,C] moved
	 * from 0 to 2 becomes [B,C] after the removal and [B,C,A] after the insert; each route list
	 * gets the same move when it is non-empty.
	 */
	public void swapAddresses(int from, int to)
	{
		try
		{
			RouteAddress addressFrom =  addresses.get(from);
			addresses.remove(from);
			addresses.add(to, addressFrom);

			// keep the route lists in the same order as the addresses
			if(routesCollection != null && routesCollection.size() > 0)
			{
				RoutesCollection routeDataFrom =  routesCollection.get(from);

				routesCollection.remove(from);

				routesCollection.add(to, routeDataFrom);
			}

			if(routes != null && routes.size() > 0)
			{
				List<Route> routeFrom =  routes.get(from);

				routes.remove(from);

				routes.add(to, routeFrom);
			}

			if(routesInfo != null && routesInfo.size() > 0)
			{
				List<RouteInfo> routeInfoFrom =  routesInfo.get(from);

				routesInfo.remove(from);

				routesInfo.add(to, routeInfoFrom);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Clears the address, favourite contact and route data but keeps the place and its name, then
	 * rebuilds the adapter so the row shows as having no address.
	 */
	public void clearAddressForPlace(int placeIndex)
	{
		try
		{
			RouteAddress current = addresses.get(placeIndex);
			current.address = null;
			current.inrixContact = "";
			current.inrixType = RouteAddress.CONTACT_TYPE.TEXT;
			addresses.set(placeIndex, current);
			routesCollection.set(placeIndex, null);
			routes.set(placeIndex, null);
			routesInfo.set(placeIndex, null);
			createListAdapter(addresses);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Removes the same index from all four lists so they stay aligned, then rebuilds the adapter.
	 */
	public void deletePlace(int placeIndex)
	{
		try
		{
			addresses.remove(placeIndex);
			routesCollection.remove(placeIndex);
			routes.remove(placeIndex);
			routesInfo.remove(placeIndex);
			createListAdapter(addresses);
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stores a downloaded route collection for one place and builds one RouteInfo per route from
	 * its travel minutes and quality, in route order. Route index positions in these lists are the
	 * ones later used by downloadRouteTimes and updateRouteTravelTime.
	 */
	public void updateRoutesForPlace(int addressPosition, RoutesCollection routeCollection)
	{
		try
		{
			synchronized (routes)
			{
				addresses.get(addressPosition).routeStatus = RouteAddress.ROUTE_STATUS.FINE;

				routesCollection.set(addressPosition, routeCollection);
				List<Route> theroutes = routeCollection.getRoutes();
				List<RouteInfo> routeInfos = new ArrayList<RouteInfo>();
				int routecount = theroutes.size();
				routes.set(addressPosition, theroutes);
				for(int i = 0; i < routecount; i++)
				{
					Route route = theroutes.get(i);
					RouteInfo routeInfo = new RouteInfo(route.getTravelTimeMinutes(), route.getRouteQuality());
					routeInfos.add(i, routeInfo);
				}
				routesInfo.set(addressPosition, routeInfos);
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Replaces the info for one route with the first travel time in the response. The quality is
	 * computed against the uncongested time and stored as an ordinal, which generateSubjectAndBody
	 * maps back to the enum. The Route object itself is not changed.
	 */
	public void updateRouteTravelTime(final int addressPosition, final int routePosition,TravelTimeResponse routedata)
	{
		try
		{
			addresses.get(addressPosition).routeStatus = RouteAddress.ROUTE_STATUS.FINE;

			List<RouteInfo> currentRouteInfo = routesInfo.get(addressPosition);
			TripInformation.TravelTime travelInfo = ((TripInformation.TravelTime) routedata.getTravelTimes().get(0));
			int travelTime = travelInfo.getTravelTime();
			int routeQuali = travelInfo.getRouteQuality(routedata.getUncongestedTravelTime()).ordinal();
			RouteInfo routeinfo = new RouteInfo(travelTime, routeQuali);
			currentRouteInfo.set(routePosition,routeinfo );
			_routesListAdapter.notifyDataSetChanged();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * System back handler: only the editor view consumes the press; it returns to the list, saves
	 * places and resets the parent map. It returns false on the route list so the caller handles
	 * back there.
	 */
	public boolean onBackButton() 
	{
		boolean handledBack = false;
		switch(_viewflipper.getDisplayedChild())
		{
		case 1: 
			handledBack = true;
			openRoutesView();
			saveYourPlaces();
			_trafFrag.viewNormalMap(false, false,true);
			mOmniData._contentType = "front";
			mOmniData._hierarchy ="androidPhone:news 12 "+ mApplication._region.toLowerCase(Locale.ENGLISH) +":traffic:front";
			mOmniData._pageName = "androidPhone - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH) +" - traffic report, map, resources & stories - news 12 "+ mApplication._regionAB.toLowerCase(Locale.ENGLISH)+":traffic - front";
			onOmnitureCheck(mOmniData);
			break;
		default: break;
		}
		return handledBack;
	}

	/**
	 * Sends the page-tracking record through the tracking helper when one is set; tracking errors
	 * are only logged.
	 */
	protected void onOmnitureCheck(CO_Omniture omniData)
	{
		if(omniData != null)
		{
			try 
			{
				News12_TrackingHelper.pageTracking(getActivity(), true, omniData);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		
	}
}
