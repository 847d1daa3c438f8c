// Stand-in for the WSI map SDK WSIMapGeoOverlay: a feature overlay (storm tracks, alerts...) of the stand-in map that keeps whether it is on, its category and its area.
package com.wsi.android.framework.map;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class WSIMapGeoOverlay {

	private final WSIMap map;
	private final String name;
	private final boolean hasLocation;
	private final List<WSIMapGeoOverlayCategory> categories = new ArrayList<WSIMapGeoOverlayCategory>();
	private boolean on;
	private WSIMapGeoOverlayCategory activeCategory;
	private LatLng location;
	private double radius;

	/** With category names, the overlay shows one category at a time. */
	WSIMapGeoOverlay(WSIMap map, String name, boolean hasLocation, String... categoryNames) {
		this.map = map;
		this.name = name;
		this.hasLocation = hasLocation;
		for (String categoryName : categoryNames) {
			categories.add(new WSIMapGeoOverlayCategory(categoryName));
		}
	}

	public String getName() {
		return name;
	}

	/** Whether the overlay shows features around a location rather than everywhere. */
	public boolean hasLocation() {
		return hasLocation;
	}

	/** The centre and radius (miles) of the area whose features are shown. */
	public void setLocation(LatLng location, double radius) {
		this.location = location;
		this.radius = radius;
		if (on) {
			map.overlayUpdated(this);
		}
	}

	public boolean isCategoryBased() {
		return !categories.isEmpty();
	}

	/** Empty for an overlay that is not category based. */
	public List<WSIMapGeoOverlayCategory> getCategories() {
		return categories;
	}

	/** Shows that category, which turns the overlay on. */
	public void setActiveCategory(WSIMapGeoOverlayCategory category) {
		activeCategory = category;
		turnOnOverlay();
	}

	public void turnOnOverlay() {
		on = true;
		map.overlayUpdated(this);
	}

	public void turnOffOverlay() {
		on = false;
	}

	/** Stand-in hook: whether the overlay is shown. */
	public boolean isTurnedOn() {
		return on;
	}

	@Override
	public String toString() {
		return name + (on ? " (on" + (activeCategory != null ? ", " + activeCategory : "") + ")" : "");
	}
}
