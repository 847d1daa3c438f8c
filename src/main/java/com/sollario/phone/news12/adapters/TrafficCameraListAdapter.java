package com.sollario.phone.news12.adapters;

import android.content.Context;

/**
 * The traffic camera options; TrafficCameraListActivity.changeToList matches on these tags.
 */
public class TrafficCameraListAdapter extends ShortListAdapter {

	public TrafficCameraListAdapter(Context context) {
		super(context, new String[] { "Around Me", "My Cameras", "Select a Location" });
	}
}
