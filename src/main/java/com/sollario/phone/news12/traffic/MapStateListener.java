package com.sollario.phone.news12.traffic;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Follows a map's state: touched and released as a finger goes down on it and comes up, settled
 * once the finger is up and the camera has stayed still for SETTLE_TIME, and unsettled when it
 * is touched or moves again. It takes the map's camera-change listener, so the given listener is
 * called first on every camera change.
 */
public abstract class MapStateListener
{
	// Milliseconds of stillness, with no finger on the map, before it counts as settled.
	private static final long SETTLE_TIME = 500;

	private boolean mMapTouched = false;

	private boolean mMapSettled = false;

	private final Handler mHandler;

	private final Runnable mSettleTask = new Runnable()
	{
		@Override
		public void run()
		{
			settleMap();
		}
	};

	public MapStateListener(Activity activity, GoogleMap map, TouchableMapFragment touchableMapFragment, final GoogleMap.OnCameraChangeListener cameraChangeListener)
	{
		mHandler = new Handler(activity.getMainLooper());

		map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener()
		{
			@Override
			public void onCameraChange(CameraPosition cameraPosition)
			{
				if (cameraChangeListener != null)
				{
					cameraChangeListener.onCameraChange(cameraPosition);
				}
				unsettleMap();
				if (!mMapTouched)
				{
					runSettleTimer();
				}
			}
		});

		touchableMapFragment.setTouchListener(new TouchableWrapper.OnTouchListener()
		{
			@Override
			public void onTouch()
			{
				touchMap();
			}

			@Override
			public void onRelease()
			{
				releaseMap();
			}
		});
	}

	private void touchMap()
	{
		mMapTouched = true;
		mHandler.removeCallbacks(mSettleTask);
		unsettleMap();
		onMapTouched();
	}

	private void releaseMap()
	{
		mMapTouched = false;
		onMapReleased();
		runSettleTimer();
	}

	private void unsettleMap()
	{
		if (mMapSettled)
		{
			mMapSettled = false;
			onMapUnsettled();
		}
	}

	private void settleMap()
	{
		if (!mMapSettled)
		{
			mMapSettled = true;
			onMapSettled();
		}
	}

	private void runSettleTimer()
	{
		mHandler.removeCallbacks(mSettleTask);
		mHandler.postDelayed(mSettleTask, SETTLE_TIME);
	}

	public abstract void onMapTouched();

	public abstract void onMapReleased();

	public abstract void onMapUnsettled();

	public abstract void onMapSettled();
}
