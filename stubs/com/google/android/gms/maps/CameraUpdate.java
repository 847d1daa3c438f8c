// Stand-in for Google Maps CameraUpdate: a camera move, worked out against the map's camera and viewport when applied.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	/** The camera this update leads to from the current one, for a viewport of the given pixel size. */
	abstract CameraPosition apply(CameraPosition current, int widthPx, int heightPx, float density);
}
