// Stand-in for the WSI map SDK WSIMapType: the base map drawn under the weather layers.
package com.wsi.android.framework.map;

public enum WSIMapType {
	NORMAL, TERRAIN
}
