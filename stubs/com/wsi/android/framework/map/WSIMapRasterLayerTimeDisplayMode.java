// Stand-in for the WSI map SDK WSIMapRasterLayerTimeDisplayMode: observed frames, or forecast frames.
package com.wsi.android.framework.map;

public enum WSIMapRasterLayerTimeDisplayMode {
	PAST, FUTURE
}
