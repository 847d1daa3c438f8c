/*
 * Shows a grid of live TV sections for one of several live feeds passed in the fragment arguments.
 * Above the grid sits a row of equal-width tabs, one per feed name, and tapping a tab switches
 * which feed's sections the grid lists. Tapping a grid cell builds a request URL from the
 * section's channelId plus user, device and version parameters. That URL is fetched through
 * PSDMFeedManager under a non-cancelable progress dialog, and a zero status code opens
 * Activity_Video with the returned stream URL. The tab bar is built once after the first layout
 * pass, and tabNoSelected keeps the highlighted tab across rebuilds.
 */
package com.sollario.phone.news12.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_LiveFeed;
import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.adapters.Photo_Video_Adapter;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sollario.phone.news12.widget.CustomHorizontalScrollView;
import com.sollario.utils.Connectivity;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

import org.json.JSONObject;

public class Fragment_TVChannels extends BaseFragment implements News12ActionBar.ActionBarListener{
	
	/**
	 * Feeds read from the "liveVideos" argument; each entry's liveFeedName becomes a tab and its
	 * sections fill the grid.
	 */
	private ArrayList<CO_LiveFeed> liveFeed;
	
	private Photo_Video_Adapter adapter;
	
	private Listeners.FragmentManagerCallback mCallback;
	
	private int oldFrag;
	
	private PullToRefreshGridView vidGrid;
	
	private int _position;
	
	private News12ActionBar _actionBar;

	/**
	 * Index of the highlighted tab; it starts at 0, so the first tab is highlighted when the bar
	 * is first built.
	 */
	private int tabNoSelected;
	
	/**
	 * Single dialog created on first use and reused for every later request.
	 */
	private ProgressDialog _updateDialog;
	
	/* Called when the fragment is attached to the activity */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host activity does not implement
		// FragmentManagerCallback.
		mCallback = (Listeners.FragmentManagerCallback) activity;
	}
	
	/* Returns a view for the fragment */
	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_photos_videos, container, false);
	}
	
	/* Called when the activity has been created */
	@SuppressWarnings("unchecked")
	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try{
			//Set up the action bar
			setupActionBar();
			
			oldFrag = getArguments().getInt("oldFragPosition");
			
			liveFeed = (ArrayList<CO_LiveFeed>) getArguments().getSerializable("liveVideos");

			LinearLayout upload = (LinearLayout) getView().findViewById(R.id.photo_video_upload_button);
			
			upload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					((MainActivity) getActivity()).iSendOpenAttempt();
				}
			
			});
			
			vidGrid = (PullToRefreshGridView) getView().findViewById(R.id.photo_video_grid);
			vidGrid.setPullToRefreshEnabled(false);
			
			// Shows the first feed's sections; with an empty feed list, get(0) throws inside
			// setupGridAdapter, its catch swallows it and the grid gets no adapter.
			setupGridAdapter(0);
			
			TextView tv = (TextView) getView().findViewById(R.id.photo_video_subtitle);
			tv.setText(getString(R.string.tv_channels));
			
			getView().findViewById(R.id.photo_video_upload_button).setVisibility(View.GONE);
			
			final ArrayList<String> tabs = new ArrayList<String>();
			
			for(CO_LiveFeed lf: liveFeed){
				tabs.add(lf.liveFeedName);
			}
			
			final CustomHorizontalScrollView scroller = (CustomHorizontalScrollView) getView().findViewById(R.id.facebook_tabs);
			
			// Tabs are built only after the scroller has been laid out, and the listener removes
			// itself so later layout passes do not rebuild them.
			scroller.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					createToolBar(tabs);
					
					scroller.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				}
			});
			
			if(tabs.size() != 0){
				_position = 0;
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** Allocated the correct buttons for the action bar */
	private void setupActionBar() {
		try{
			_actionBar = (News12ActionBar) getActivity().findViewById(R.id.action_bar);
			
			_actionBar.initalise(getActivity());
			
			_actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);
			
			_actionBar.setActionbarListener(this);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * liveNo is the index into liveFeed, and the click listener captures it, so cells always
	 * resolve against the feed this adapter was built for.
	 */
	private void setupGridAdapter(final int liveNo) {
		try{
			View.OnClickListener onLiveClicked = new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					//Get section selected
					int position = (Integer) v.getTag();
					
					// Expects the adapter to have tagged each cell with its Integer section index;
					// a missing tag makes the unboxing throw.
					CO_LiveFeedSection feedSection = liveFeed.get(liveNo).sections.get(position);
					
					if(PS_HttpUtils.isNetworkAvailable(getActivity())){
						
						loadLiveStreamFeed(feedSection);
						
					}else{
						Toast.makeText(getActivity(), getActivity().getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
					}
				}
			};
			
			adapter = new Photo_Video_Adapter(getActivity(), liveFeed.get(liveNo).sections, onLiveClicked);
			vidGrid.setAdapter(adapter);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	private void createToolBar(final ArrayList<String> top) {
		try{
			// Tabs go into this LinearLayout, which is made visible, while the scroller that
			// triggered the build is hidden.
			final LinearLayout tabContainer = (LinearLayout) getView().findViewById(R.id.photo_video_channeltablist);
			tabContainer.setVisibility(View.VISIBLE);
			
			CustomHorizontalScrollView scroller = (CustomHorizontalScrollView) getView().findViewById(R.id.facebook_tabs);
			scroller.setVisibility(View.GONE);
			
			// Clearing first keeps a repeated build from adding duplicate tabs.
			tabContainer.removeAllViews();
			
			int listL1 = top.size();
			for(int i = 0; i < listL1; i++){
				TextView currentText = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.listitem_horizontal_simple, null);
				scroller.getLayoutParams();
				
				currentText.setGravity(Gravity.CENTER);
				
					currentText.setText(top.get(i));
				
				currentText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Reads the tab index set by setTag(i) below; the tag is assigned after
						// the listener, but it is only read at click time.
						int position = (Integer) v.getTag();
						tabNoSelected = position;
						setupGridAdapter(position);
						
						_position = position;
						
						//Set btn colour to selected
						v.setBackgroundDrawable(getResources().getDrawable(R.color.blue_sectionextra));
						
						((TextView) v).setTextColor(getResources().getColor(android.R.color.white));
						
						// Child count includes the divider, so with three tabs it is 4 (tab0,
						// divider, tab1, tab2). findViewWithTag(3) then returns null and fails the
						// instanceof check, and the untagged divider is never matched.
						int listL1 = tabContainer.getChildCount();
						for(int i = 0; i < listL1; i++){
							if(i != position){
								View children = tabContainer.findViewWithTag(i);
								if(children instanceof TextView){
									children.setBackgroundDrawable(getResources().getDrawable(R.color.grey_light));
									
									((TextView) children).setTextColor(getResources().getColor(R.color.darkblue));
								}
								
							}
						}
					}
				});
				
				currentText.setTag(i);
				
				// Because tabNoSelected outlives a rebuild, the previously chosen tab stays
				// highlighted.
				if(tabNoSelected == i){
					//Set btn colour to selected
					currentText.setBackgroundDrawable(getResources().getDrawable(R.color.blue_sectionextra));
					currentText.setTextColor(getResources().getColor(android.R.color.white));
				}else{
					//Set btn colour to unselected
					currentText.setBackgroundDrawable(getResources().getDrawable(R.color.grey_light));
					currentText.setTextColor(getResources().getColor(R.color.darkblue));
				}
				
				// Zero width with weight 1 makes every tab share the row's width equally.
				LinearLayout.LayoutParams llP = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
				llP.weight = 1;
				tabContainer.addView(currentText, llP);
				
				//Add a divider after the first tab
				if(i == 0){
					float density = getResources().getDisplayMetrics().density;
					
					View view = new View(getActivity());
					view.setBackgroundDrawable(getResources().getDrawable(android.R.color.white));
					
					// Converts 2 dp to pixels; at density 1.5 the divider is 3 px wide.
					LinearLayout.LayoutParams lllP = new LinearLayout.LayoutParams((int)(2 * density), ViewGroup.LayoutParams.MATCH_PARENT);
					tabContainer.addView(view, lllP);
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** Loads the correct live video feed for the section that has been selected */
	protected void loadLiveStreamFeed(final CO_LiveFeedSection currentSection) {
		try{
			//Get user preference...
			SharedPreferences savedPrefs = getActivity().getSharedPreferences(getActivity().getString(R.string.shared_pref_name), Context.MODE_PRIVATE);
			
			// Falls back to an empty user id, which still emits "&user_id=" with no value.
			String user = savedPrefs.getString(getActivity().getString(R.string.pref_prev_userid), "");
			
			String deviceId = Settings.Secure.getString(getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			
			String versionNumber = Build.VERSION.RELEASE;
			
			// Stays empty if the package lookup fails, so the request still goes out with
			// "&version=".
			String appVersion = "";
			try {
		    PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
		    appVersion = pInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
			  e.printStackTrace();
			}
			
			String link = currentSection.channelId;
			
			// Every parameter is joined with "&", so channelId is expected to already hold a query
			// string.
			String url = link + "&user_id=" + user + "&deviceId=" + deviceId + "&version=" + appVersion + "&deviceType=Android&os=" + versionNumber;
			
			Log.d("robin", "url + " + url);
			
			//Loading it's feed and then onFeedDownloaded() can pick up the result
			showUpdateDialog(getString(R.string.loading));
			// The dialog is dismissed in each of the three callbacks so it cannot stay on screen
			// after success, failure or cancellation.
			PSDMFeedManager.getLiveTvChannels(url, new PSDMFeedManager.PSDMFeedListener() {
				@Override
				public void onSuccess(Object result) {
					dismissUpdateDialog();
					
					try {
						// The result is cast to String, and a body that is not JSON throws and is
						// swallowed by the catch below.
						JSONObject json = new JSONObject((String) result);
						
						if (json != null) {
							onFeedDownloaded(json, currentSection);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onFailure(DownloaderException exception) {
					// The activity may be gone by the time the request fails, so the error handler
					// only runs while it is attached.
					if (getActivity() != null) {
						News12ErrorHandler.handleVolleyError(getActivity(), exception);
					}
					dismissUpdateDialog();
				}

				@Override
				public void onCancelled() {
					dismissUpdateDialog();
				}

			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/* Called when the feed has been downloaded */
	private void onFeedDownloaded(JSONObject json, CO_LiveFeedSection currentSection){
		try{
			// Expects {"StreamingURL":{"Status":{"Message","Code"},"URL"}}. A missing key throws
			// JSONException, the catch below swallows it, and nothing is shown.
			String message = json.getJSONObject("StreamingURL").getJSONObject("Status").getString("Message");
			String code = json.getJSONObject("StreamingURL").getJSONObject("Status").getString("Code");
			
			Log.d("robin", "m + " + message + " code + " + code);
			
			// Only the string code "0" plays the stream; any other code shows the server's Message
			// as a toast.
			if(code.equals("0")){
				//Load video...
				String streamUrl = json.getJSONObject("StreamingURL").getString("URL");
				Log.d("robin", "streamUrl  = " + streamUrl);
				
				String url = streamUrl;
				// Fills the placeholder according to connection speed, e.g. "&iswifi=null" becomes
				// "&iswifi=true" on a fast connection and "&iswifi=false" otherwise.
				if(streamUrl.contains("&iswifi=null")){
					
					if(Connectivity.isConnectedFast(getActivity())){
						url = streamUrl.replace("&iswifi=null", "&iswifi=true");
					}else{
						url = streamUrl.replace("&iswifi=null", "&iswifi=false");
					}
				}
				
				Log.d("robin", "New STREAM = " + url);
				
				
				//Load video...
				CO_LiveFeedSection liveItem = new CO_LiveFeedSection();
				liveItem.video_url = url;
				liveItem.title = currentSection.name;
				liveItem.omni = currentSection.omni;
				
				((MainActivity) getActivity()).hasOpenedNewActivity = true;
				((MainActivity) getActivity()).showSpinnerDialog();
				
				// start video player activity         
				Bundle newBundle = new Bundle();
				newBundle.putSerializable("liveItem", liveItem);
				
				Intent intent = new Intent(getActivity(), Activity_Video.class);
				intent.putExtras(newBundle);
				getActivity().startActivity(intent);
				
			}else{
				Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/** Updates a loading dialog */
	private void showUpdateDialog(String message) {
		// Lazily creates the dialog the first time and only updates its message on later calls.
		if (_updateDialog == null) {
			_updateDialog = new ProgressDialog(getActivity());
			_updateDialog.setCancelable(false);
		}
		_updateDialog.setMessage(message);
		_updateDialog.show();
	}

	/** * Dismisses the update dialog */
	private void dismissUpdateDialog() {
		if (_updateDialog != null) {
			_updateDialog.dismiss();
		}
	}
	
	@Override
	public void backButton() {
		try{
			FragmentManager fragMan = getActivity().getSupportFragmentManager();
			fragMan.getBackStackEntryAt(fragMan.getBackStackEntryCount() - 1);
			// If the back stack is empty, the lookup above at index -1 throws before this pop, and
			// the catch skips both the pop and the MainActivity callback.
			fragMan.popBackStack();
			((MainActivity) getActivity()).backFromTVChannels();
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
