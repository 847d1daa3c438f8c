package com.sollario.phone.news12.traffic;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment whose view is wrapped in a TouchableWrapper, so a listener hears when a finger
 * goes down on the map and when it is lifted. mapReadyListener is told each time the fragment's
 * view, and so the map, is ready again, for example after a detach and attach.
 */
public class TouchableMapFragment extends SupportMapFragment
{
	public MapReadyListener mapReadyListener;

	private GoogleMap map;

	private TouchableWrapper.OnTouchListener touchListener;

	private TouchableWrapper touchView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View mapView = super.onCreateView(inflater, container, savedInstanceState);
		touchView = new TouchableWrapper(getActivity());
		touchView.setTouchListener(touchListener);
		touchView.addView(mapView);

		getMapAsync(new OnMapReadyCallback()
		{
			@Override
			public void onMapReady(GoogleMap googleMap)
			{
				map = googleMap;
				if (mapReadyListener != null)
				{
					mapReadyListener.myMapIsReady();
				}
			}
		});
		return touchView;
	}

	/**
	 * Kept for the views made later as well.
	 */
	public void setTouchListener(TouchableWrapper.OnTouchListener listener)
	{
		touchListener = listener;
		if (touchView != null)
		{
			touchView.setTouchListener(listener);
		}
	}

	/**
	 * Null until the map is first ready.
	 */
	public GoogleMap getMap()
	{
		return map;
	}

	public interface MapReadyListener
	{
		public void myMapIsReady();
	}
}
