/*
 * Shows the top-level list of traffic camera options inside TrafficCameraListActivity and turns a
 * tapped row into a changeToList call on that activity. sortActivityCreated registers this
 * fragment as the action bar listener, hides the shared title and fills the list from
 * TrafficCameraListAdapter, and backButton hands back presses to the activity.
 * ChangeToSubCameraList, declared here, is the set of navigation calls a host activity implements
 * for these camera screens.
 */
package com.sollario.phone.news12.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.sollario.phone.news12.activities.TrafficCameraListActivity;
import com.sollario.phone.news12.adapters.TrafficCameraListAdapter;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

/**
 * 
 * Displays the camera options.
 */
public class Fragment_CameraOptions extends BaseFragment implements
		News12ActionBar.ActionBarListener {

	/**
	 * To move from the option view to a camera list
	 */
	ChangeToSubCameraList mCallback;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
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

			// The title is looked up through the activity rather than through this fragment's
			// view, and it is hidden on this screen.
			TextView tv = (TextView) getActivity().findViewById(
					R.id.traffic_cam_list_title);
			tv.setVisibility(View.GONE);
			final TrafficCameraListAdapter tcla = new TrafficCameraListAdapter(
					getActivity());
			ListView lv = (ListView) getView().findViewById(
					R.id.traffic_cam_list_options);

			View divider = new View(getActivity());
			divider.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, 1));
			divider.setBackgroundColor(getResources().getColor(
					R.color.grey_setting_divider));
			lv.addFooterView(divider, null, false);

			lv.setAdapter(tcla);
			lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> myAdapter, View myView,
						int myItemInt, long mylng) {
					// The option key comes from the row's tag. The divider footer is not selectable.
					String option = (String) myView.getTag();
					Log.d("DebugTag", "Option:" + option);
					// A click only navigates when the host is TrafficCameraListActivity; any other
					// host ignores it.
					if (getActivity() instanceof TrafficCameraListActivity)
						((TrafficCameraListActivity) getActivity())
								.changeToList(option);
				}

			});
		} catch (Exception e) {
			// Any failure here, such as a host that is not TrafficCameraListActivity, is printed
			// and leaves the screen partly set up.
			e.printStackTrace();
		}
	}

	/**
	 * Navigation calls made on the host activity: changeToList takes an option key from this
	 * screen, while changeToCamera and changeToRoadCamera take a row index from the camera list,
	 * and changeToRoadCamera also takes the full list and the direction labels.
	 */
	public interface ChangeToSubCameraList {
		public void changeToCamera(int cameraIndex, boolean goBack,
				String title);

		public void changeToList(String option);

		public void changeToRoadCamera(int cameraIndex, boolean goBack,
				String title, ArrayList<CO_TrafficCam> cams, String dirLeft,
				String dirRight);
	}

	@Override
	public void backButton() {
		if (getActivity() instanceof TrafficCameraListActivity)
			((TrafficCameraListActivity) getActivity()).onBackPressed();
	}

}
