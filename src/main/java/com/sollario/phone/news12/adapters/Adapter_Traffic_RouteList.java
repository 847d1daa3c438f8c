/*
 * Drives an expandable list where each group is a saved destination address and each child is one
 * route to it. Routes and their travel info sit in parallel lists indexed first by address
 * position and then by route position. A group whose route list is missing or holds a null entry
 * shows a single text row explaining that address's routeStatus instead. The inform and address
 * methods set that status and redraw the list. The refresh icon and share button carry their
 * positions in view tags so the shared click listeners can look up the data. Every group is
 * expanded each time it is drawn, and arrival times are departureTime plus the route's travel
 * minutes.
 */
package com.sollario.phone.news12.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.inrix.sdk.model.Route;
import com.inrix.sdk.model.RoutesCollection;
import com.inrix.sdk.model.TripInformation;
import com.sollario.phone.news12.traffic.RouteAddress;
import com.sollario.phone.news12.traffic.RouteAddress.ROUTE_STATUS;
import com.sollario.phone.news12.traffic.RouteInfo;
import com.sentinelbd.news12.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Adapter_Traffic_RouteList extends BaseExpandableListAdapter {

	// References to data sets
	public ArrayList<RouteAddress> addresses; 
	public ArrayList<RoutesCollection> routesCollection;
	/**
	 * routes and routesInfo must have the same shape, because a route row reads both at the same
	 * pair of indices; a mismatch is caught in getChildView and marks the address
	 * FAILED_TO_DOWNLOAD.
	 */
	public ArrayList<List<Route>> routes;//<routeData.get(ADDRESS.position)>
	public ArrayList<List<RouteInfo>> routesInfo;//<routeInfoData.get(ADDRESS.position)>
	
	// Listeners for clicks of UI elements
	private RouteRefreshListener refreshListener;
	private View.OnClickListener refreshClick;
	private ShareButtonListener shareButtonListener;
	private View.OnClickListener shareButtonClick;
	
	// running objects
	private LayoutInflater inflator;
	/**
	 * Cached enum constants so the int routeQuality in RouteInfo can be mapped by index:
	 * routeQuality 0 maps to the first constant.
	 */
	private TripInformation.TravelTime.RouteQuality[] quality;
	/**
	 * Produces arrival times like "5:07 PM".
	 */
	private SimpleDateFormat dateFormat;
	/**
	 * Base time for every arrival shown; it is set at construction and is not advanced on its own,
	 * so callers refresh it through the update methods.
	 */
	private Calendar departureTime;
	
	
	public Adapter_Traffic_RouteList(
			Context context, 
			ArrayList<RouteAddress> theAddresses, 
			RouteRefreshListener theRefreshListener,
			ShareButtonListener theShareButtonListener){
		
		departureTime = Calendar.getInstance();
		
		addresses = theAddresses;
		routesCollection = new ArrayList<RoutesCollection>();
		routes = new ArrayList<List<Route>>();
		routesInfo = new ArrayList<List<RouteInfo>>();
		
		quality = TripInformation.TravelTime.RouteQuality.values();
		
		inflator = LayoutInflater.from(context);
		dateFormat = new SimpleDateFormat("h:mm aa", Locale.ENGLISH);
		
		refreshListener = theRefreshListener;
		if(refreshListener != null){
			refreshClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// The tag is the group position set in getGroupView.
					int addressIndex = (Integer)v.getTag();
					RouteAddress addressData = addresses.get(addressIndex);
					
					refreshListener.refreshRoute(addressIndex, addressData);
				}
			};
		}

		shareButtonListener = theShareButtonListener;
		if(shareButtonListener != null){
			shareButtonClick = new View.OnClickListener() {
				
				@Override
				public void onClick(View shareBtn) {
					try{
						// The tag is built in getChildView as "group,child": "2,0" selects address
						// 2 and its first route.
						String tagText = (String)shareBtn.getTag();
						// 0 = address position, 1 = route position
						String[] tagSplit = tagText.split(",");
						
						int addressIndex = Integer.parseInt(tagSplit[0]);
						int routeIndex = Integer.parseInt(tagSplit[1]);
						
						RouteAddress selectedAddress = addresses.get(addressIndex);
						Route route = routes.get(addressIndex).get(routeIndex);
						RouteInfo routeInfo = routesInfo.get(addressIndex).get(routeIndex);
						
						shareButtonListener.shareRoute(selectedAddress, route, routeInfo);
						
					}catch(Exception e){
						// Any bad tag or out-of-range index is only logged, and nothing is shared.
						e.printStackTrace();
					}
				}
			};
		}
	}
	
	/**
	 * Allows an updated departure time to be passed in.
	 * @param departureTime the time the trip starts at
	 */
	public void updateDepartureTime(Calendar departureTime){
		this.departureTime = departureTime;
	}
	
	/**
	 * Updates the departure time to now, using the system clock (current time)
	 */
	public void updateDepatureTimeToNow(){
		this.departureTime = Calendar.getInstance();
	}
	
	/**
	 * This and the following single-address setters log and ignore a position outside addresses,
	 * and they redraw the whole list.
	 */
	public void informUpdating(int position){
		try{
			addresses.get(position).routeStatus = ROUTE_STATUS.GRABBING_ROUTE;
			this.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void informNoRoutes(int position){
		try{
			addresses.get(position).routeStatus = ROUTE_STATUS.NO_ROUTES;
			this.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void addressFailedToDownload(int position){
		try{
			addresses.get(position).routeStatus = ROUTE_STATUS.FAILED_TO_DOWNLOAD;
			this.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void addressIsTooFarAway(int position){
		try{
			addresses.get(position).routeStatus = ROUTE_STATUS.TOO_FAR;
			this.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public void addressIsTooClose(int position){
		try{
			addresses.get(position).routeStatus = ROUTE_STATUS.TOO_CLOSE;
			this.notifyDataSetChanged();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Marks every address, including ones with no destination set.
	 */
	public void informLocationUnknown() {
		for(RouteAddress address : addresses){
			address.routeStatus = ROUTE_STATUS.LOCATION_UNKNOWN;
		}
		this.notifyDataSetChanged();
	}

	/**
	 * Putting every address in GRABBING_ROUTE hides every refresh icon until each address gets a
	 * new status.
	 */
	public void informLocationKnown(){
		for(RouteAddress address : addresses){
			address.routeStatus = ROUTE_STATUS.GRABBING_ROUTE;
		}
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {

		if(view == null){
			view = inflator.inflate(R.layout.listitem_traffic_address_header, parent, false);
		}

		RouteAddress routeAddress = (RouteAddress)getGroup(groupPosition);

		// Set adress name
		TextView tv = (TextView)view.findViewById(R.id.traffic_route_addressheader_address);
		tv.setText(routeAddress.addressName);

		// Set refresh
		ImageView img = (ImageView)view.findViewById(R.id.traffic_route_addressheader_refresh);
		// The tag is set even when the icon is disabled, because recycled headers may belong to a
		// different group.
		img.setTag(groupPosition);

		// Refresh is offered only for addresses that have a destination, and it is hidden while
		// that route is being fetched so a second fetch can't be started from the icon.
		if(routeAddress.address != null){
			img.setOnClickListener(refreshClick);
			
			if(routeAddress.routeStatus == ROUTE_STATUS.GRABBING_ROUTE){
				img.setVisibility(View.INVISIBLE);
				img.setClickable(false);
			}else{
				img.setVisibility(View.VISIBLE);
				img.setClickable(true);
			}
			
		}else{
			img.setOnClickListener(null);
			img.setVisibility(View.INVISIBLE);
			img.setClickable(false);
		}

		((ExpandableListView)parent).expandGroup(groupPosition);

		return view;
	}

	@Override
	public int getGroupCount() {
		return addresses.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are not used; hasStableIds is false.
		return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return addresses.get(groupPosition);
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
		View childView;
		// Type 0 is a status text row and type 1 is a route row, as decided by getChildType.
		int childType = getChildType(groupPosition, childPosition);
		RouteViewHolder vh = null;
		
		if(view == null){
			// Inflate new views
			switch(childType){
			case 0: // Data == null
				childView = inflator.inflate(R.layout.listitem_traffic_address_taptoadd, parent, false);
				break;
			case 1: // Data != null
				childView = inflator.inflate(R.layout.listitem_traffic_address_route, parent, false);
				
				vh = new RouteViewHolder();
				vh.trafficIndicator = (ViewGroup)childView.findViewById(R.id.traffic_route_trafficindicator);
				vh.arriveTime = (TextView)childView.findViewById(R.id.traffic_route_arrivaltime);
				vh.duration = (TextView)childView.findViewById(R.id.traffic_route_duration);
				vh.shareBtn = (ImageView)childView.findViewById(R.id.traffic_route_shareBtn);
				vh.route = (TextView)childView.findViewById(R.id.traffic_route_route);
				vh.update = (ProgressBar)childView.findViewById(R.id.traffic_route_updating);
				
				childView.setTag(vh);				
				break;
			default:
				childView = new View(parent.getContext());
				break;
			}	
		}else{
			// Recycle views
			if(childType == 1){
				// The list recycles views per child type, so a view passed in for type 1 carries a
				// RouteViewHolder tag.
				vh = (RouteViewHolder) view.getTag();
			}
			childView = view;
		}

		// Get Data
		RouteAddress address = (RouteAddress)getGroup(groupPosition);
		
		switch(childType){
		case 0: // Data == null: if we don't have an address set or the route status is something current other than grabbing route
			// With no destination set, the row prompts the user to add one.
			if(address.address == null){
				((TextView)childView).setText(parent.getContext().getString(R.string.traffic_address_taphere));
			}else{
				// If we have an address but no route, show the reason
				switch(address.routeStatus){
				case GRABBING_ROUTE:
					((TextView)childView).setText(parent.getContext().getString(R.string.traffic_route_calculating));
					break;
				case TOO_FAR:
					((TextView)childView).setText(parent.getContext().getString(R.string.traffic_route_toofar));
					break;
				case TOO_CLOSE:
					((TextView)childView).setText(parent.getContext().getString(R.string.traffic_route_youarehere));
					break;
				case LOCATION_UNKNOWN:
					((TextView)childView).setText(parent.getContext().getString(R.string.traffic_route_location_unknown));
					break;
				case FAILED_TO_DOWNLOAD:
					((TextView)childView).setText(parent.getContext().getString(R.string.traffic_route_failed_to_download));
					break;
				case NO_ROUTES:
					((TextView)childView).setText(parent.getContext().getString(R.string.traffic_route_noroutes_available));
					break;
				default:
					((TextView)childView).setText("");
					break;
				}
			}
			break;
		case 1: // Data != null
			try{
				// Either lookup can throw if the inner lists are shorter than expected; the catch
				// below handles both.
				Route route = routes.get(groupPosition).get(childPosition);
				RouteInfo routeInfo = routesInfo.get(groupPosition).get(childPosition);
				
				vh.arriveTime.setText(formatArriveTime(routeInfo.travelTime));	// Time the person will arrive at
				vh.duration.setText(formatDuration(routeInfo.travelTime));	// Duration of the drive to the person
							
				// Set Route Name
				if(route.getSummary() != null){
					vh.route.setText(route.getSummary().getText());
				}else{
					vh.route.setText("");
				}
				
				// Update data that changes based on the type of route traffic
				// Route Indicator 
				int textColor = Color.BLACK;
				// routeQuality is used directly as an index; a value outside the enum's range
				// throws and is caught below.
				switch(quality[routeInfo.routeQuality]){
				case FREE_FLOW:
					vh.trafficIndicator.setBackgroundResource(R.color.bright_green);
					textColor = Color.WHITE;
					break;
				case HEAVY:
				case MODERATE:
					vh.trafficIndicator.setBackgroundResource(R.color.bright_orange);
					textColor = Color.BLACK;					
					break;
				case STOP_AND_GO:
					vh.trafficIndicator.setBackgroundResource(R.color.bright_red);
					textColor = Color.WHITE;					
					break;
				case CLOSED:
					vh.trafficIndicator.setBackgroundColor(Color.BLACK);
					textColor = Color.WHITE;					
					break;
				default:
					vh.trafficIndicator.setBackgroundResource(R.color.grey_background);
					textColor = Color.BLACK;					
					break;
				}
				
				vh.arriveTime.setTextColor(textColor);
				vh.duration.setTextColor(textColor);		
				
			}catch(Exception e){
				e.printStackTrace();
				// One bad route row marks the whole address failed; other rows pick this up only
				// when they are next drawn.
				address.routeStatus = ROUTE_STATUS.FAILED_TO_DOWNLOAD;
			}
			// Update data common to route data
			// Show the progress bar if we're updating
			if(address.routeStatus == ROUTE_STATUS.GRABBING_ROUTE){
				vh.update.setVisibility(View.VISIBLE);
				vh.arriveTime.setVisibility(View.INVISIBLE);
				vh.duration.setVisibility(View.INVISIBLE);
				vh.shareBtn.setVisibility(View.INVISIBLE);
			}else{
				vh.update.setVisibility(View.GONE);
				vh.arriveTime.setVisibility(View.VISIBLE);
				vh.duration.setVisibility(View.VISIBLE);
				vh.shareBtn.setVisibility(View.VISIBLE);
			}
			
			// Share Button
			vh.shareBtn.setTag(groupPosition+","+childPosition);
			vh.shareBtn.setOnClickListener(shareButtonClick);
			
			break;	
		}
		
		return childView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		try{
			// A group with no list yet, such as group 2 when routes holds only 2 lists, throws
			// here and gets one child, the status row; an empty list gives no children at all.
			return routes.get(groupPosition).size();
		}catch(Exception e){
			return 1;
		}
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Child data is read straight from routes and routesInfo in getChildView, not through this
		// method.
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}
	
	@Override
    public int getChildType(int groupPosition, int childPosition) {
    	try{
    		// A null entry, a null inner list or a missing index all give type 0, the status text
    		// row.
    		return routes.get(groupPosition).get(childPosition) == null ? 0 : 1;
    	}catch(Exception e){
    		return 0;
    	}
    }
    
    @Override
    public int getChildTypeCount() {
    	return 2;
    }

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Helper to format the travel duration as hh:mm
	 * @param travelTime travel time in minutes
	 */
	private String formatDuration(int travelTime){
        // For 135 minutes, hours is 2 and minutesLeft is 15, giving "02:15"; 30 minutes gives
        // "00:30".
        long hours = TimeUnit.MINUTES.toHours(travelTime);
        long minutesLeft = travelTime - (60*hours);
      
        return String.format(Locale.ENGLISH, "%02d:%02d", hours, minutesLeft);
	}
	
	/**
	 * Helper to format the arrive time
	 * @param travelTime travel time in minutes
	 */
	private String formatArriveTime(int travelTime){
		// The clone keeps add from moving departureTime itself: a departure of 5:00 PM plus 45
		// minutes gives "5:45 PM" and leaves the base at 5:00.
		Calendar arriveTime = (Calendar)departureTime.clone();
    	arriveTime.add(Calendar.MINUTE, travelTime);
	
		return dateFormat.format(arriveTime.getTime());
	}
	
	/**
	 * Listener for refreshing routes
	 *
	 */
	public interface RouteRefreshListener{

		/**
		 * 
		 * @param addressToRefresh position in the list; useful in case other variables change
		 * @param addressData the data of the address to refresh
		 */
		public void refreshRoute(int addressToRefresh, RouteAddress addressData);

	}
	
	/**
	 * Listener for when the share button is clicked
	 *
	 */
	public interface ShareButtonListener{
		
		/**
		 * @param addressData the address the route leads to
		 * @param routeData the route to share
		 * @param routeInfoData the travel information of the route
		 */
		public void shareRoute(RouteAddress addressData, Route routeData, RouteInfo routeInfoData);
		
	}
	
	/**
	 * A route view holder used to recycle views
	 *
	 */
	private class RouteViewHolder{
		public ViewGroup trafficIndicator;
		public TextView arriveTime;
		public TextView duration;
		public ImageView shareBtn;
		public TextView route;
		/**
		 * Shown in place of the times and share button while the address is in GRABBING_ROUTE, and
		 * removed from layout otherwise.
		 */
		public ProgressBar update;
	}
}
