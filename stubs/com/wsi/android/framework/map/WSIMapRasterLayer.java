// Stand-in for the WSI map SDK WSIMapRasterLayer: a weather layer of the stand-in map and the modes it supports.
package com.wsi.android.framework.map;

public class WSIMapRasterLayer {

	private final String name;
	private final int legendResId;
	private final boolean hasFuture;
	private final boolean canLoop;

	/** legendResId -1 means the layer has no legend. */
	WSIMapRasterLayer(String name, int legendResId, boolean hasFuture, boolean canLoop) {
		this.name = name;
		this.legendResId = legendResId;
		this.hasFuture = hasFuture;
		this.canLoop = canLoop;
	}

	public String getName() {
		return name;
	}

	public boolean hasLegend() {
		return legendResId != -1;
	}

	/** -1 when the layer has no legend. */
	public int getLegendResId() {
		return legendResId;
	}

	/** Every layer shows observed data; some also have a forecast. */
	public boolean supportsTimeDisplayMode(WSIMapRasterLayerTimeDisplayMode mode) {
		return mode == WSIMapRasterLayerTimeDisplayMode.PAST || hasFuture;
	}

	public boolean supportsDataDisplayMode(WSIMapRasterLayerDataDisplayMode mode) {
		return mode == WSIMapRasterLayerDataDisplayMode.STATIC || canLoop;
	}

	@Override
	public String toString() {
		return name;
	}
}
