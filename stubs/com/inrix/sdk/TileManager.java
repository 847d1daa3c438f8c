// Stand-in for the INRIX SDK TileManager: traffic tile URLs on the stand-in feed server (http://traffic.newsfeed.example/tiles/...).
package com.inrix.sdk;

import java.util.concurrent.TimeUnit;

public class TileManager {

	private static final String TILE_URL = "http://traffic.newsfeed.example/tiles/";
	/** Traffic tiles change this often. */
	private static final long REFRESH_MINUTES = 3;

	TileManager() {
	}

	/** http://traffic.newsfeed.example/tiles/{z}/{x}/{y}.png with the options as query parameters (always at least one). */
	public String getTileUrl(int x, int y, int zoom, TileOptions options) {
		StringBuilder url = new StringBuilder(TILE_URL).append(zoom).append('/').append(x).append('/').append(y).append(".png");
		url.append("?opacity=").append(options.opacity);
		if (options.speedBucketId != 0) {
			url.append("&speedBucketId=").append(options.speedBucketId);
		}
		url.append("&format=").append(options.format);
		if (options.frcLevel != 0) {
			url.append("&frcLevel=").append(options.frcLevel);
		}
		if (options.penWidth != 0) {
			url.append("&penWidth=").append(options.penWidth);
		}
		return url.toString();
	}

	public long getRefreshInterval(Actions action, TimeUnit unit) {
		return unit.convert(REFRESH_MINUTES, TimeUnit.MINUTES);
	}

	public enum Actions {
		GET_TILE
	}

	public static class TileOptions {
		private int opacity = 100;
		private int speedBucketId;
		private int format;
		private int frcLevel;
		private int penWidth;

		/** Percent. */
		public TileOptions setOpacity(int opacity) {
			this.opacity = opacity;
			return this;
		}

		public TileOptions setSpeedBucketId(int speedBucketId) {
			this.speedBucketId = speedBucketId;
			return this;
		}

		/** 0 high resolution, 1 standard. */
		public TileOptions setFormat(int format) {
			this.format = format;
			return this;
		}

		/** Roads of this functional class and more important are drawn. */
		public TileOptions setFrcLevel(int frcLevel) {
			this.frcLevel = frcLevel;
			return this;
		}

		public TileOptions setPenWidth(int penWidth) {
			this.penWidth = penWidth;
			return this;
		}
	}
}
