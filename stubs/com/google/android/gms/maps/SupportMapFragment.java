// Stand-in for Google Maps SupportMapFragment: a support Fragment whose view is a plain FrameLayout holding a stand-in GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<OnMapReadyCallback> waiting = new ArrayList<OnMapReadyCallback>();
	/** One map for the fragment's life, kept across its views (detach and attach make a new view). */
	private GoogleMap map;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		FrameLayout view = new FrameLayout(inflater.getContext());
		if (map == null) {
			map = new GoogleMap(view);
		} else {
			map.view = view;
		}
		for (OnMapReadyCallback callback : waiting) {
			deliver(callback);
		}
		waiting.clear();
		return view;
	}

	/** The callback gets the map on the main looper once the fragment has made its view. */
	public void getMapAsync(OnMapReadyCallback callback) {
		if (map == null) {
			waiting.add(callback);
		} else {
			deliver(callback);
		}
	}

	private void deliver(final OnMapReadyCallback callback) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (map != null) {
			map.stopLocationUpdates();
		}
	}
}
