/*
 * Shows one traffic camera at a time from either the saved cameras or the nearby list, chosen by
 * isMyCamera and indexed by pos. Those public fields, with title, must be set before
 * sortActivityCreated runs. goToCamera fills the labels, image, logo and favourite button for the
 * current camera. It then restarts a Handler loop that reloads the image and timestamp every
 * refreshRate milliseconds. Previous/next buttons and horizontal flings move pos within the list's
 * bounds, and the favourite button saves the camera through PlaylistSaveItems.
 */
package com.sollario.phone.news12.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.TrafficCameraListActivity;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.photos.CustomGalleryView;
import com.sollario.photos.DrawableManager;
import com.sentinelbd.news12.R;

import java.util.ArrayList;
import java.util.Date;

@SuppressLint("ValidFragment")
public class Fragment_TrafficCamera extends BaseFragment implements News12ActionBar.ActionBarListener {
	private DrawableManager dManager;
	private ImageView nextBut;
	private ImageView prevBut;
	private ImageView feedLogo;
	private ImageView favBtn;
	private TextView name;
	private TextView dateTime;
	private TextView orient;
	public String title;
	private CO_TrafficCam cam;
	public ArrayList<CO_TrafficCam> myCameras;
	public ArrayList<CO_TrafficCam> camsAround;
	private CustomGalleryView cgv;
	private Handler refreshHandler = new Handler();
	/**
	 * Delay in milliseconds between image reloads; goToCamera replaces this starting value before
	 * the loop first starts.
	 */
	private int refreshRate = 2000;
	public String dirLeft, dirRight;
	/**
	 * Set when a camera is added to myCameras, so a holder of this fragment can tell the saved
	 * list changed.
	 */
	public boolean isMyCamera, modificationsMade = false;
	public int pos = 0;
	
	/**
	 * Minimum horizontal travel in pixels for a fling to count as a camera change.
	 */
	private static final int SWIPE_MIN_DISTANCE = 120;
	private static final int SWIPE_THRESHOLD_VELOCITY = 200;
	
	@Override
	public void backButton() {
		if(getActivity() instanceof TrafficCameraListActivity){
			((TrafficCameraListActivity) getActivity()).onBackPressed();
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View sortViewCreation(LayoutInflater inflater,ViewGroup container,Bundle savedInstanceState) {
		return inflater.inflate(R.layout.traffic_cams, container, false);
	}
	
	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try{
			dManager = new DrawableManager(getActivity());
			
			((TrafficCameraListActivity) getActivity()).getNews12ActionBar().setActionbarListener(this);
			
			TextView ct = ((TextView) getView().findViewById(R.id.traffic_cam_title));
			ct.setText(title);
			
			name = (TextView) getView().findViewById(R.id.traffic_camview_name);
			dateTime = (TextView) getView().findViewById(R.id.traffic_camview_date);
			orient = (TextView) getView().findViewById(R.id.traffic_camview_orient);
			feedLogo = (ImageView) getView().findViewById(R.id.traffic_camview_logo);
			favBtn = (ImageView) getView().findViewById(R.id.traffic_camview_favBtn);
			prevBut = (ImageView) getView().findViewById(R.id.traffic_camview_prevBtn);
			nextBut = (ImageView) getView().findViewById(R.id.traffic_camview_nextBtn);
			prevBut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("Taylor", "Prev button clicked!");
					prevCam();
				}
			});
			nextBut.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Log.d("Taylor", "Next button clicked!");
					nextCam();
				}
			});
			
			cgv = (CustomGalleryView) getView().findViewById(R.id.traffic_camview_camview);
			cgv.setUp(getActivity(), dManager);
			
			final GestureDetector gdt = new GestureDetector(new GestureListener());
			// Returning true makes the image consume every touch, so all gestures on it go only to
			// the GestureDetector.
			cgv.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					gdt.onTouchEvent(event);
					return true;
				}
			});
			
			goToCamera();
		}catch(Exception e){
			e.printStackTrace();
		}
	}

	@SuppressWarnings("deprecation")
	private void goToCamera() {
		try {
			// Cancels the pending reload first so switching cameras never leaves two refresh loops
			// running.
			stopRefresh();
			if(!isMyCamera){
				cam = camsAround.get(pos);
			}else{
				cam = myCameras.get(pos);
			}
			
			name.setText(cam.name);
			
			Date date = new Date();
			dateTime.setText(date.toLocaleString() + " provided by " + cam.provider);
			
			orient.setText(cam.orientation);
			
			cgv.loadImage(cam.fullimage, 1, false);
			
			//Check if the camera is already a favourite
			if(checkIsFavourite(cam)) {
				favBtn.setClickable(false);
				favBtn.setOnClickListener(null);
				favBtn.setImageResource(R.drawable.icon_small_playlist_unpressed_blue);
			}else {
				favBtn.setClickable(true);
				favBtn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						addToFavorites((ImageView) v, cam);
					}
				});
				favBtn.setImageResource(R.drawable.icon_playlist);
			}
			
			try {
				// Clamps the camera's rate to at least 3000 ms, e.g. "1500" becomes 3000; a value
				// that does not parse, or a null rate, falls back to 5000 ms.
				refreshRate = Integer.parseInt(cam.refreshRate);
				if(refreshRate < 3000) {
					refreshRate = 3000;
				}
			}catch (Exception e) {
				refreshRate = 5 * 1000;
			}
			
			//Only show the logo when it is an image
			if(cam.logo.contains(".gif") || cam.logo.contains(".jpg") || cam.logo.contains(".png")) {
				// Clears the previous camera's logo so it is not shown while the new one loads.
				feedLogo.setImageResource(0);
				feedLogo.setVisibility(View.VISIBLE);
				mApplication.loadImage(feedLogo, cam.logo);
			}else {
				feedLogo.setImageResource(0);
				feedLogo.setVisibility(View.INVISIBLE);
			}
			
			startRefresh();
			
			handlePrevNextButtons();
			
			//Send Omniture Tracking 
			News12_TrackingHelper.TrafficCamViewedTracking(getActivity(), cam.name);
		}catch(Exception e) {
			e.printStackTrace();
		}
		
	}

	private void handlePrevNextButtons() {
		try {
			// With a single camera, pos is both 0 and the last index, so both buttons are hidden.
			if(pos == 0){
				prevBut.setVisibility(View.GONE);
			}else{
				prevBut.setVisibility(View.VISIBLE);
			}
			
			// The last index comes from whichever list isMyCamera selects.
			if(pos == (isMyCamera?myCameras.size()-1:camsAround.size()-1)){
				nextBut.setVisibility(View.GONE);
			}else{
				nextBut.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void prevCam(){
		// Stops at the first camera; the fling handler also calls this, so the bound holds for
		// swipes too.
		if(pos != 0){
			pos--;
			goToCamera();
		}
	}
	
	private void nextCam(){
		if(pos != (isMyCamera?myCameras.size()-1:camsAround.size()-1)){
			pos++;
			goToCamera();
		}
	}
	
	private boolean checkIsFavourite(CO_TrafficCam currentCam) {
		try {
			CO_TrafficCam cam;
			int camSize = myCameras.size();
			for (int i = 0; i < camSize; i++) {
				cam = myCameras.get(i);
				// Cameras are matched by webid, not by object identity; if the list is null or a
				// webid is null, the catch makes this return false.
				if (cam.webid.equals(currentCam.webid)) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
	
	public void addToFavorites(final ImageView favBtn, final CO_TrafficCam camera){
		try {
			PlaylistSaveItems save = new PlaylistSaveItems(getActivity(), new PlaylistListeners.SavedItemsChecker() {
				@Override
				public void onItemSaveButtonClick() {
					// On success the in-memory list gains the camera, so checkIsFavourite reports
					// it as saved for later navigation.
					modificationsMade = true;
					myCameras.add(camera);
					favBtn.setClickable(false);
					favBtn.setOnClickListener(null);
					favBtn.setImageResource(R.drawable.icon_small_playlist_unpressed_blue);
					Toast.makeText(getActivity(), getActivity().getString(R.string.traffic_camover_cameraadded), Toast.LENGTH_SHORT).show();
					
					//add Omniture Tracking
					News12_TrackingHelper.TrafficCamAddedTracking(getActivity(), camera.name);
				}
				
				@Override
				public void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON reason) {
					Log.e("Morgan", "Add camera to favouries failure: " +reason);
					// Every failure reason shows the same "already in favourites" message.
					Toast.makeText(getActivity(), getActivity().getString(R.string.traffic_camover_cameraalreadyinfavourites), Toast.LENGTH_SHORT).show();
				}
			});
			Log.i("Jordan", "Saving Cameras");
			save.setTrafficCamItemToBeSaved(camera);
			save.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void startRefresh() {
		refreshHandler.postDelayed(refreshRunnable, refreshRate);
	}
	
	public void stopRefresh(){
		refreshHandler.removeCallbacks(refreshRunnable);
	}
	
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {		
		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			// right to left swipe
			if(e1.getX() - e2.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				nextCam();
			}else if (e2.getX() - e1.getX() > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
				prevCam();
			}

			return false;
		}
	}
	
	private Runnable refreshRunnable = new Runnable() {
		@SuppressWarnings("deprecation")
		@Override
		public void run() {
			try{
				// Reloads the current camera's image and stamps it with the device's current time,
				// not a time from the camera.
				cgv.loadImage(cam.fullimage, 1, false);
				Date date = new Date();
				dateTime.setText(date.toLocaleString() + " provided by " + cam.provider);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Reposts itself after each run, so the loop continues until stopRefresh removes it.
			startRefresh();
		}
	};
	
}
