// Stand-in for the WSI map SDK WSIMapGeoOverlayCategory: one kind of feature a category-based overlay can show.
package com.wsi.android.framework.map;

public class WSIMapGeoOverlayCategory {

	private final String name;

	WSIMapGeoOverlayCategory(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name;
	}
}
