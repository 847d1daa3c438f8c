// Stand-in for Google Maps TileOverlayOptions: the settings a tile overlay is added with.
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

	private TileProvider tileProvider;
	private boolean visible = true;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}

	public TileOverlayOptions visible(boolean visible) {
		this.visible = visible;
		return this;
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public boolean isVisible() {
		return visible;
	}
}
