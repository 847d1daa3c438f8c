/*
 * Shows live channels grouped into tabs by a radio group, and turns a tapped channel into a
 * playback session. The constructor stores the group array and back listener, then init inflates
 * the layout, builds the combined channel list and the radio buttons, and fills the list. Checking
 * a tab swaps the list's adapter. Tapping a row takes the row's tag as a request link, appends
 * user, device and version parameters, and fetches a JSON status. Code "0" launches the video
 * player with the returned stream URL, and any other code shows the status message as a toast.
 */
package com.sollario.liveplayersdk.channels;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.sollario.httputils.PS_HttpRetriever;
import com.sollario.liveplayersdk.LiveVideoPlayer;
import com.sollario.liveplayersdk.R;
import com.sollario.utils.Connectivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TVChannels extends FrameLayout {
	
	protected Button backButton;
	protected Context context;
	/**
	 * mainArr holds group objects, each with a "title" and a "channels" array. allArray is the
	 * flattened channels of the first groups counted by maxArray.
	 */
	protected JSONArray mainArr,allArray;
	protected ListView listView;
	protected RadioGroup rGroup;
	/**
	 * Caps how many groups are used, and zero or less means every group in mainArr.
	 */
	protected int maxArray = 1;
	protected OnClickListener goBack;
	protected ProgressDialog spinnerDialog;
	
	/**
	 * Name of the shared preferences file from which the stored email address is read.
	 */
	public static String PREFS_NAME = "SavedPrefsFile";
	
	public TVChannels(Context _context,JSONArray liveArray,OnClickListener backClick){
		super(_context);
		context = _context;
		mainArr = liveArray;
		goBack = backClick;
		// init must run after the fields are set, since it wires goBack and reads mainArr.
		init();
	}
	
	protected void init(){
		View viewToadd = LayoutInflater.from(context).inflate(R.layout.tv_channels, this, false);
		addView(viewToadd);
		
		backButton = (Button)viewToadd.findViewById(R.id.tv_channels_back);
		backButton.setOnClickListener(goBack);

		listView = (ListView)viewToadd.findViewById(R.id.channels_list);
		
		rGroup = (RadioGroup)viewToadd.findViewById(R.id.channels_rgroup);
		rGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				onChannelChanged(group);
			}
		});
	
		spinnerDialog = new ProgressDialog(context);
		spinnerDialog.setMessage("Loading...");
		spinnerDialog.setCanceledOnTouchOutside(false);
		spinnerDialog.setCancelable(true);
		
		allArray = buildAllArray();
		buildButtons();
		populateChannels(allArray);
	}
	
	protected JSONArray buildAllArray(){
		int length = 0;
		// Example: with maxArray = 1 and groups A (3 channels) and B (2 channels), length is 1, so
		// allArray holds A's 3 channels and B is ignored.
		if(maxArray > 0){
			length = maxArray;
		}else{
			length = mainArr.length();
		}
		JSONArray all = new JSONArray();
	
		for(int i=0;i<length;i++){
			try {
				JSONArray newArray = mainArr.getJSONObject(i).getJSONArray("channels");
				for(int j = 0;j<newArray.length();j++){
					all.put(newArray.get(j));
				}		
			} catch (JSONException e) {
				// Stops at the first group that lacks "channels" or is out of range, so every
				// later group is dropped too.
				e.printStackTrace();
				break;
			}
		}
		return all;
	}
	
	protected void buildButtons(){
		int length = 0;
		if(maxArray > 0){
			length = maxArray;
		}else{
			length = mainArr.length();
		}
		// With two or more groups, every button is middle-styled except the last, which is
		// right-styled. Ids start at 1, which keeps them clear of the -1 that RadioGroup reports
		// for no selection.
		if(length>=2){
			for(int i = 0;i<length;i++){
				try {

					RadioButton rb;		
					
					if(i == (length-1)){
						rb = (RadioButton)LayoutInflater.from(context).inflate(R.layout.radio_button_right, null);
					}else{
						rb = (RadioButton)LayoutInflater.from(context).inflate(R.layout.radio_button_middle, null);
					}
					
					rb.setText(mainArr.getJSONObject(i).getString("title"));
					rb.setId(i+1);
					rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT,1));
					rGroup.addView(rb);
				} catch (JSONException e) {
					e.printStackTrace();
					break;
				}
			}
		}else{
			// A single group gets one right-styled button with id 1, and a missing title means no
			// button is added.
			RadioButton rb;
			try {
				rb = (RadioButton)LayoutInflater.from(context).inflate(R.layout.radio_button_right, null);
				rb.setText(mainArr.getJSONObject(0).getString("title"));
				rb.setId(1);
				rb.setLayoutParams(new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT,RadioGroup.LayoutParams.WRAP_CONTENT,1));
				rGroup.addView(rb);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}
	
	protected void populateChannels(JSONArray chosenArray){
		try{
			// Each call installs a new adapter over the previous one and reattaches the row click
			// listener.
			ListAdapterStrings la = new ListAdapterStrings(context, chosenArray);
			listView.setAdapter(la);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> av, View view, int position,
						long id) {
					onListItemClicked(view);
				}
			});
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	protected void loadLiveStreamFeed(String link) {

		// A missing email falls back to a fixed default string.
		String user = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("emailAddress", "iTunesUser");
		String deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String versionNumber = Build.VERSION.RELEASE;
		String appVersion = "";
		
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersion = pInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// link must already carry a query string, since every parameter is appended with "&". Only
		// the user value is URI-encoded.
		String url = link + "&user_id=" + Uri.encode(user) + "&deviceId=" + deviceId + "&version=" + appVersion + "&deviceType=Android&os=" + versionNumber;

		Log.d("Rowan", "url + " + url);

		// Shown before the asynchronous request and dismissed in both the finished and cancelled
		// callbacks.
		spinnerDialog.show();

		PS_HttpRetriever retriever = new PS_HttpRetriever(context,url,new PS_HttpRetriever.HttpRetrieverListener() {
			@Override
			public void finished(String result) {

				spinnerDialog.dismiss();

				try {
					JSONObject json = new JSONObject(result);
					
					if(json != null) {
						onFeedDownloaded(json);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			@Override
			public void cancelled() {
				spinnerDialog.dismiss();
			}
		});
		
		retriever.execute();
	}
	
	private void onFeedDownloaded(JSONObject json) {
		try {
			
			// Expects StreamingURL.Status.Code and Message, plus StreamingURL.URL when Code is
			// "0". A missing key is logged and nothing else happens.
			String m = (json.getJSONObject("StreamingURL").getJSONObject("Status").getString("Message"));
			String code = (json.getJSONObject("StreamingURL").getJSONObject("Status").getString("Code"));
			Log.d("Rowan", "m + " + m + " code + " + code);
			
			if(code.equals("0")) {
				String streamUrl = (json.getJSONObject("StreamingURL").getString("URL"));
				Log.d("Rowan", "streamUrl  = " + streamUrl);
				LoadLiveActivity(streamUrl);
			} else {
				Toast.makeText(context, m, Toast.LENGTH_SHORT).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	protected void LoadLiveActivity(String streamUrl) {
		
		String url = streamUrl;
		
		// Fills the "&iswifi=null" parameter from the current connection. For example,
		// "...&iswifi=null" becomes "...&iswifi=true" when Connectivity.isConnectedFast is true,
		// and "...&iswifi=false" otherwise.
		if (streamUrl.contains("&iswifi=null")) {
			if (Connectivity.isConnectedFast(context)) {
				url = streamUrl.replace("&iswifi=null", "&iswifi=true");
			}
			else {
				url = streamUrl.replace("&iswifi=null", "&iswifi=false");
			}
		}
		
		Log.d("Rowan", "New STREAM = " + url);
		
		Intent newIntent = new Intent(context, LiveVideoPlayer.class); 
		Bundle bundle = new Bundle();
		// The player reads the stream address from the "webAdd" extra.
		bundle.putString("webAdd", url);
		newIntent.putExtras(bundle);
		// Starting an activity from a non-Activity context without FLAG_ACTIVITY_NEW_TASK throws,
		// so this view expects an Activity context.
		context.startActivity(newIntent);
	}
	
	protected void onListItemClicked(View view){
		// The tag is the channelId set by ListAdapterStrings, and it serves as the base request
		// link.
		String link = view.getTag().toString();
		loadLiveStreamFeed(link);
	}
	
	protected void onChannelChanged(RadioGroup group){
		try{
			Log.d("Rowan", "" + group.indexOfChild(findViewById(group.getCheckedRadioButtonId())));
			// Child index 0 shows allArray, and index k shows group k-1. For example, with three
			// buttons, checking the second (index 1) lists group 0's channels.
			int index = group.indexOfChild(findViewById(group.getCheckedRadioButtonId()));
			if(index == 0){
				populateChannels(allArray);
			}else{
				populateChannels(mainArr.getJSONObject(index-1).getJSONArray("channels"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		
	}
	
	
}
