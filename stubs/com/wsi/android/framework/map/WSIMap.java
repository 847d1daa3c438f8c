// Stand-in for the WSI map SDK WSIMap: a weather map over a stand-in GoogleMap; offers a few raster layers and geo overlays, keeps the active layer and its display modes, and tells the delegate of frames and changes.
package com.wsi.android.framework.map;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class WSIMap {

	/** A layer has this many frames, this far apart. */
	private static final int FRAMES = 8;
	private static final long FRAME_SPACING_MS = 15 * 60 * 1000L;
	/** How long each frame shows while looping. */
	private static final long LOOP_STEP_MS = 500L;

	private final GoogleMap map;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<WSIMapRasterLayer> rasterLayers = new ArrayList<WSIMapRasterLayer>();
	private final List<WSIMapGeoOverlay> geoOverlays = new ArrayList<WSIMapGeoOverlay>();
	WSIMapViewDelegate delegate;

	private WSIMapRasterLayer activeLayer;
	private WSIMapRasterLayerDataDisplayMode dataMode = WSIMapRasterLayerDataDisplayMode.STATIC;
	private WSIMapRasterLayerTimeDisplayMode timeMode = WSIMapRasterLayerTimeDisplayMode.PAST;
	private WSIMapType mapType = WSIMapType.NORMAL;
	private int transparency;
	private boolean resumed;
	private int frame;

	private final Runnable loopStep = new Runnable() {
		@Override
		public void run() {
			frame = (frame + 1) % FRAMES;
			reportFrame();
			handler.postDelayed(this, LOOP_STEP_MS);
		}
	};

	WSIMap(GoogleMap map) {
		this.map = map;
		rasterLayers.add(new WSIMapRasterLayer("Radar (Precipitation)", android.R.drawable.progress_horizontal, true, true));
		rasterLayers.add(new WSIMapRasterLayer("Radar And Satellite", android.R.drawable.progress_horizontal, false, true));
		rasterLayers.add(new WSIMapRasterLayer("Satellite", -1, false, true));
		rasterLayers.add(new WSIMapRasterLayer("Temperature", android.R.drawable.bottom_bar, true, false));
		rasterLayers.add(new WSIMapRasterLayer("Wind Speed", android.R.drawable.bottom_bar, true, false));
		rasterLayers.add(new WSIMapRasterLayer("Snow Cover", -1, false, false));
		rasterLayers.add(new WSIMapRasterLayer("None", -1, false, false));
		geoOverlays.add(new WSIMapGeoOverlay(this, "Earthquakes", false));
		geoOverlays.add(new WSIMapGeoOverlay(this, "Storm Tracks", true));
		geoOverlays.add(new WSIMapGeoOverlay(this, "Tropical Tracks", false));
		geoOverlays.add(new WSIMapGeoOverlay(this, "Weather Alerts", true, "Severe Weather", "Flood", "Winter Weather", "Tropical Weather", "Marine"));
		activeLayer = rasterLayers.get(0);
	}

	/* ----- the base map ----- */

	public UiSettings getUiSettings() {
		return map.getUiSettings();
	}

	public CameraPosition getCameraPosition() {
		return map.getCameraPosition();
	}

	public void moveCamera(CameraUpdate update) {
		map.moveCamera(update);
	}

	public void animateCamera(CameraUpdate update) {
		map.animateCamera(update);
	}

	public void setOnMapLongClickListener(GoogleMap.OnMapLongClickListener listener) {
		map.setOnMapLongClickListener(listener);
	}

	public void setMapType(WSIMapType mapType) {
		this.mapType = mapType;
	}

	/** Stand-in hook: the base map type set last. */
	public WSIMapType getMapType() {
		return mapType;
	}

	/* ----- raster layers ----- */

	public List<WSIMapRasterLayer> getAvailableRasterLayers() {
		return rasterLayers;
	}

	public WSIMapRasterLayer getActiveRasterLayer() {
		return activeLayer;
	}

	/** Modes the new layer lacks fall back to PAST and STATIC. */
	public void setActiveRasterLayer(WSIMapRasterLayer layer) {
		activeLayer = layer;
		if (!layer.supportsTimeDisplayMode(timeMode)) {
			changeTimeMode(WSIMapRasterLayerTimeDisplayMode.PAST);
		}
		if (!layer.supportsDataDisplayMode(dataMode)) {
			changeDataMode(WSIMapRasterLayerDataDisplayMode.STATIC);
		}
		restartFrames();
	}

	public WSIMapRasterLayerDataDisplayMode getActiveRasterLayerDataDisplayMode() {
		return dataMode;
	}

	/** A mode the active layer does not support is ignored. */
	public void setActiveRasterLayerDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
		if (mode != dataMode && activeLayer.supportsDataDisplayMode(mode)) {
			changeDataMode(mode);
			restartFrames();
		}
	}

	public WSIMapRasterLayerTimeDisplayMode getActiveRasterLayerTimeDisplayMode() {
		return timeMode;
	}

	/** A mode the active layer does not support is ignored. */
	public void setActiveRasterLayerTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
		if (mode != timeMode && activeLayer.supportsTimeDisplayMode(mode)) {
			changeTimeMode(mode);
			restartFrames();
		}
	}

	private void changeDataMode(final WSIMapRasterLayerDataDisplayMode mode) {
		dataMode = mode;
		post(new Runnable() {
			@Override
			public void run() {
				delegate.onActiveRasterLayerDataDisplayModeChanged(mode);
			}
		});
	}

	private void changeTimeMode(final WSIMapRasterLayerTimeDisplayMode mode) {
		timeMode = mode;
		post(new Runnable() {
			@Override
			public void run() {
				delegate.onActiveRasterLayerTimeDisplayModeChanged(mode);
			}
		});
	}

	/** Percent; 0 is opaque. */
	public int getActiveRasterLayerTransparency() {
		return transparency;
	}

	/** Loads the active layer's frames again: the delegate hears of the frame now shown. */
	public void invalidateRasterLayer() {
		restartFrames();
	}

	/* ----- geo overlays ----- */

	public List<WSIMapGeoOverlay> getAvailableGeoOverlays() {
		return geoOverlays;
	}

	/** Loads the features of every overlay that is on again. */
	public void invalidateGeoOverlays() {
		for (WSIMapGeoOverlay overlay : geoOverlays) {
			if (overlay.isTurnedOn()) {
				overlayUpdated(overlay);
			}
		}
	}

	void overlayUpdated(final WSIMapGeoOverlay overlay) {
		post(new Runnable() {
			@Override
			public void run() {
				delegate.onGeoOverlayUpdated(overlay);
			}
		});
	}

	/* ----- frames: past frames end at the latest data, future ones start after it ----- */

	void resume() {
		resumed = true;
		restartFrames();
	}

	void pause() {
		resumed = false;
		handler.removeCallbacks(loopStep);
	}

	/** A static layer shows its newest observed frame, or its first forecast frame; a loop starts from its first. */
	private void restartFrames() {
		handler.removeCallbacks(loopStep);
		boolean looping = dataMode == WSIMapRasterLayerDataDisplayMode.LOOPING;
		frame = looping || timeMode == WSIMapRasterLayerTimeDisplayMode.FUTURE ? 0 : FRAMES - 1;
		if (resumed) {
			reportFrame();
			if (looping) {
				handler.postDelayed(loopStep, LOOP_STEP_MS);
			}
		}
	}

	private void reportFrame() {
		Calendar latest = Calendar.getInstance();
		latest.set(Calendar.SECOND, 0);
		latest.set(Calendar.MILLISECOND, 0);
		latest.set(Calendar.MINUTE, latest.get(Calendar.MINUTE) / 5 * 5);
		final long frameTime = timeMode == WSIMapRasterLayerTimeDisplayMode.PAST
				? latest.getTimeInMillis() - (FRAMES - 1 - frame) * FRAME_SPACING_MS
				: latest.getTimeInMillis() + (frame + 1) * FRAME_SPACING_MS;
		final boolean looping = dataMode == WSIMapRasterLayerDataDisplayMode.LOOPING;
		final int shown = looping ? frame : 0;
		post(new Runnable() {
			@Override
			public void run() {
				delegate.onActiveRasterLayerTilesFrameChanged(shown, looping ? FRAMES : 1, frameTime);
			}
		});
	}

	/** Delegate calls come on the main looper, and not once the delegate is gone. */
	private void post(final Runnable call) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (delegate != null) {
					call.run();
				}
			}
		});
	}
}
