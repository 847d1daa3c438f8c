// Stand-in for Google Maps TileOverlay: a tile layer on the stand-in map; nothing is drawn, its provider is kept.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {

	private final GoogleMap map;
	private final TileProvider tileProvider;
	private boolean visible;
	private int cacheClears;

	/** Made by GoogleMap.addTileOverlay only. */
	public TileOverlay(GoogleMap map, TileOverlayOptions options) {
		this.map = map;
		this.tileProvider = options.getTileProvider();
		this.visible = options.isVisible();
	}

	/** Nothing is cached by the stand-in; the count of calls is kept so a refresh can be seen. */
	public void clearTileCache() {
		cacheClears++;
	}

	public void remove() {
		map.removeTileOverlay(this);
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isVisible() {
		return visible;
	}

	/** Stand-in hook: the times the tile cache was cleared. */
	public int getCacheClearCount() {
		return cacheClears;
	}

	/** Stand-in hook: the tile the renderer would draw at x/y and zoom, from this overlay's provider. */
	public Tile getTile(int x, int y, int zoom) {
		return tileProvider.getTile(x, y, zoom);
	}
}
