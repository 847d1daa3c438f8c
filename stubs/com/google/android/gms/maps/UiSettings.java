// Stand-in for Google Maps UiSettings: keeps the map control and gesture switches the app sets.
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean gesturesEnabled = true;
	private boolean mapToolbarEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean zoomControlsEnabled = true;

	UiSettings() {
	}

	/** Scroll, zoom, tilt and rotate gestures together. */
	public void setAllGesturesEnabled(boolean enabled) {
		gesturesEnabled = enabled;
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	/** Stand-in hook: whether setAllGesturesEnabled last turned the gestures on. */
	public boolean areAllGesturesEnabled() {
		return gesturesEnabled;
	}

	public boolean isMapToolbarEnabled() {
		return mapToolbarEnabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
