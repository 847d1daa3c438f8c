// Stand-in for the WSI map SDK WSIMapView: the weather map view inflated from layouts; draws nothing and drives a stand-in WSIMap through the host's lifecycle.
package com.wsi.android.framework.map;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ZoomControls;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

public class WSIMapView extends FrameLayout {

	private static final String KEY_LAYER = "wsi_active_raster_layer";
	private static final String KEY_TIME_MODE = "wsi_time_display_mode";
	private static final String KEY_DATA_MODE = "wsi_data_display_mode";

	private final WSIMap map;
	private String memberId;
	private String mapId;
	private ZoomControls zoomControls;

	public WSIMapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new WSIMap(new GoogleMap(this));
	}

	/** The account the weather data would be fetched for. */
	public void setMemberIdAndMapId(String memberId, String mapId) {
		this.memberId = memberId;
		this.mapId = mapId;
	}

	public void setDelegate(WSIMapViewDelegate delegate) {
		map.delegate = delegate;
	}

	public WSIMap getWSIMap() {
		return map;
	}

	/** Restores the layer and modes saved by onSaveInstanceState. The stand-in never lacks Play Services. */
	public void onCreate(Bundle savedInstanceState) throws GooglePlayServicesNotAvailableException {
		if (savedInstanceState == null || savedInstanceState.getString(KEY_LAYER) == null) {
			return;
		}
		for (WSIMapRasterLayer layer : map.getAvailableRasterLayers()) {
			if (layer.getName().equals(savedInstanceState.getString(KEY_LAYER))) {
				map.setActiveRasterLayer(layer);
			}
		}
		map.setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode.valueOf(savedInstanceState.getString(KEY_TIME_MODE)));
		map.setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode.valueOf(savedInstanceState.getString(KEY_DATA_MODE)));
	}

	public void onStart() {
	}

	/** Frames are shown, and loop, only while resumed. */
	public void onResume() {
		map.resume();
	}

	public void onPause() {
		map.pause();
	}

	public void onStop() {
	}

	public void onDestroy() {
		map.pause();
		map.delegate = null;
	}

	public void onLowMemory() {
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putString(KEY_LAYER, map.getActiveRasterLayer().getName());
		outState.putString(KEY_TIME_MODE, map.getActiveRasterLayerTimeDisplayMode().name());
		outState.putString(KEY_DATA_MODE, map.getActiveRasterLayerDataDisplayMode().name());
	}

	/** Zoom in and out buttons for devices without pinch zoom. */
	public View getZoomControls() {
		if (zoomControls == null) {
			zoomControls = new ZoomControls(getContext());
			zoomControls.setOnZoomInClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					zoomBy(1);
				}
			});
			zoomControls.setOnZoomOutClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					zoomBy(-1);
				}
			});
		}
		return zoomControls;
	}

	private void zoomBy(float amount) {
		CameraPosition camera = map.getCameraPosition();
		map.animateCamera(CameraUpdateFactory.newLatLngZoom(camera.target, camera.zoom + amount));
	}
}
