/*
 * Lists a set of traffic cameras under a title, lets the user add any of them to saved favourites,
 * and passes camera selection on to the hosting activity. The constructors store the lists and
 * flags. onAttach keeps the activity as a ChangeToSubCameraList callback. sortActivityCreated sets
 * up the title, the adapter, row clicks and an optional one-time jump to a camera. Each row's add
 * button goes through addCamera, which saves the camera in the background and then updates the
 * shared myCams list and the button through changeFavouriteBtn.
 */
package com.sollario.phone.news12.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.TrafficCameraListActivity;
import com.sollario.phone.news12.adapters.Adapter_Traffic_CameraList;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

/**
 * Displays the various cameras/roads
 */
@SuppressLint("ValidFragment")
public class Fragment_CameraAroundMe extends BaseFragment implements News12ActionBar.ActionBarListener {
	/**
	 * Cameras shown in the list. When this is null no adapter is set. The list has no header, so a
	 * row's position is its index here.
	 */
	private ArrayList<CO_TrafficCam> camsAround;
	/**
	 * Cameras already saved as favourites. It is handed to the adapter and appended to when a save
	 * succeeds.
	 */
	private ArrayList<CO_TrafficCam> myCams;
	private String title;
	private Fragment_CameraOptions.ChangeToSubCameraList mCallback;
	/**
	 * Chooses what a row click does: true sends the whole camsAround list and both direction
	 * labels to changeToRoadCamera, false sends only the index and title to changeToCamera.
	 */
	private boolean useMyCams;
	private String dirLeft;
	private String dirRight;

	public Fragment_CameraAroundMe() {

	}

	public Fragment_CameraAroundMe(ArrayList<CO_TrafficCam> camsAround,
			ArrayList<CO_TrafficCam> myCams, String title, boolean useMyCams) {
		this.camsAround = camsAround;
		this.myCams = myCams;
		this.title = title;
		this.useMyCams = useMyCams;
	}

	/**
	 * Only the road-camera click path forwards the two direction labels.
	 */
	public Fragment_CameraAroundMe(ArrayList<CO_TrafficCam> camsAround,
			ArrayList<CO_TrafficCam> myCams, String title, boolean useMyCams,
			String dirLeft, String dirRight) {
		this.camsAround = camsAround;
		this.myCams = myCams;
		this.title = title;
		this.useMyCams = useMyCams;
		this.dirLeft = dirLeft;
		this.dirRight = dirRight;
	}

	@Override
	public void backButton() {
		if (getActivity() instanceof TrafficCameraListActivity)
			((TrafficCameraListActivity) getActivity()).onBackPressed();

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the host does not implement ChangeToSubCameraList, the cast fails, the exception
			// is printed and mCallback stays unset.
			mCallback = (Fragment_CameraOptions.ChangeToSubCameraList) activity;
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.cam_option_list, container, false);
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		try {
			News12ActionBar n12AB = ((TrafficCameraListActivity) getActivity())
					.getNews12ActionBar();
			n12AB.setActionbarListener(this);

			TextView tv = (TextView) getView().findViewById(
					R.id.traffic_cam_list_title);
			tv.setText(this.title);
			ListView lv = (ListView) getView().findViewById(
					R.id.traffic_cam_list_options);
			if (camsAround != null) {
				// Each row's add button reports back through this listener into addCamera.
				Adapter_Traffic_CameraList tcla = new Adapter_Traffic_CameraList(
						camsAround, myCams, true,
						new Adapter_Traffic_CameraList.Camera_AddListener() {

							@Override
							public void addToFavorites(ImageView addBtn,
									CO_TrafficCam camera) {
								addCamera(addBtn, camera);
							}

						});

				View divider = new View(getActivity());
				divider.setLayoutParams(new AbsListView.LayoutParams(
						AbsListView.LayoutParams.MATCH_PARENT, 1));
				divider.setBackgroundColor(getResources().getColor(
						R.color.grey_setting_divider));
				// The one-pixel divider footer is added before setAdapter with isSelectable false,
				// so it draws under the last row but never fires the click listener.
				lv.addFooterView(divider, null, false);
				lv.setAdapter(tcla);
			}
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> myAdapter, View myView,
						int myItemInt, long mylng) {
					if (useMyCams)
						mCallback.changeToRoadCamera(myItemInt, false, title,
								camsAround, dirLeft, dirRight);
					else
						mCallback.changeToCamera(myItemInt, false, title);
				}

			});

			// A "cameraIndex" argument opens that camera directly, once.
			if (getArguments() != null
					&& getArguments().containsKey("cameraIndex")) {
				int cameraIndex = getArguments().getInt("cameraIndex");
				getArguments().remove("cameraIndex");
				// This jump always uses changeToCamera with goBack false, even when useMyCams is
				// set.
				mCallback.changeToCamera(cameraIndex,
						false, title);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addCamera(final ImageView addBtn, final CO_TrafficCam camera) {
		try {
			PlaylistSaveItems save = new PlaylistSaveItems(getActivity(),
					new PlaylistListeners.SavedItemsChecker() {

						@Override
						public void onItemSaveButtonClick() {

							// On success the button becomes unclickable with the blue icon, the
							// camera is appended to myCams, and a toast and a tracking event with
							// the camera name follow.
							changeFavouriteBtn(addBtn, false);
							myCams.add(camera);
							Toast.makeText(
									getActivity(),
									getActivity()
											.getString(
													R.string.traffic_camover_cameraadded),
									Toast.LENGTH_SHORT).show();
							News12_TrackingHelper.TrafficCamAddedTracking(
									getActivity(), camera.name);
						}

						@Override
						public void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON reason) {
							Log.e("DebugTag",
									"Add camera to favouries failure: " + reason);
							// Every failure reason re-enables the button and shows the
							// already-in-favourites message.
							changeFavouriteBtn(addBtn, true);
							Toast.makeText(
									getActivity(),
									getActivity()
											.getString(
													R.string.traffic_camover_cameraalreadyinfavourites),
									Toast.LENGTH_SHORT).show();
						}

					});
			// The camera must be set before execute starts the save.
			save.setTrafficCamItemToBeSaved(camera);
			save.execute();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * true makes the button clickable with the normal playlist icon; false makes it unclickable
	 * with the blue icon, which marks the camera as saved.
	 */
	public void changeFavouriteBtn(ImageView btn, boolean enable) {
		if (enable) {
			btn.setClickable(true);
			btn.setImageResource(R.drawable.icon_playlist);
		} else {
			btn.setClickable(false);
			btn.setImageResource(R.drawable.icon_small_playlist_unpressed_blue);
		}
	}
}
