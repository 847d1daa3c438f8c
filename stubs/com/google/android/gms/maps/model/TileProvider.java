// Stand-in for Google Maps TileProvider: supplies the image of a tile overlay for tile x/y at a zoom.
package com.google.android.gms.maps.model;

public interface TileProvider {

	/** Returned for a tile that has no image at all. */
	Tile NO_TILE = new Tile(-1, -1, null);

	/** Null means the tile is not available now and may be asked for again later. */
	Tile getTile(int x, int y, int zoom);
}
