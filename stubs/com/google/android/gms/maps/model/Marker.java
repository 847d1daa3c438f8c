// Stand-in for Google Maps Marker: a pin on the stand-in map that keeps what is set on it; the map owns its info window.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private final GoogleMap map;
	private final String id;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private final boolean draggable;
	private boolean visible = true;

	/** Made by GoogleMap.addMarker only. */
	public Marker(GoogleMap map, String id, MarkerOptions options) {
		this.map = map;
		this.id = id;
		this.position = options.getPosition();
		this.title = options.getTitle();
		this.snippet = options.getSnippet();
		this.icon = options.getIcon();
		this.draggable = options.isDraggable();
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		if (position == null) {
			throw new IllegalArgumentException("latlng cannot be null - a position is required.");
		}
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Hiding a marker also closes its info window. */
	public void setVisible(boolean visible) {
		this.visible = visible;
		if (!visible) {
			map.hideInfoWindow(this);
		}
	}

	/** Asks the map's InfoWindowAdapter for the window; nothing happens for a hidden or removed marker. */
	public void showInfoWindow() {
		if (visible) {
			map.showInfoWindow(this);
		}
	}

	public boolean isInfoWindowShown() {
		return map.isInfoWindowShown(this);
	}

	public void remove() {
		map.removeMarker(this);
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Marker && ((Marker) o).id.equals(id);
	}

	@Override
	public int hashCode() {
		return id.hashCode();
	}

	@Override
	public String toString() {
		return "Marker{" + id + " " + position + (title != null ? " \"" + title + "\"" : "") + "}";
	}
}
