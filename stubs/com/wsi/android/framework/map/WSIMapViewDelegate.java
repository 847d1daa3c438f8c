// Stand-in for the WSI map SDK WSIMapViewDelegate: what the weather map tells its host.
package com.wsi.android.framework.map;

import android.view.View;

public interface WSIMapViewDelegate {

	/** frameTime is the time of the data shown, in milliseconds. */
	void onActiveRasterLayerTilesFrameChanged(int frame, int framesCount, long frameTime);

	void onActiveRasterLayerDataDisplayModeChanged(WSIMapRasterLayerDataDisplayMode mode);

	void onActiveRasterLayerTimeDisplayModeChanged(WSIMapRasterLayerTimeDisplayMode mode);

	void onActiveRasterLayerTilesUpdateFailed();

	void onGeoOverlayUpdated(WSIMapGeoOverlay geoOverlay);

	void onGeoOverlayUpdateFailed(WSIMapGeoOverlay geoOverlay);

	/** Returns true when the host showed the callout itself. */
	boolean onShowGeoCalloutView(View geoCalloutView);

	void onDismissGeoCalloutView();
}
