package com.example.news12volleydownloader.imagedownloader;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.ImageRequest;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * An image download decoded to fit maxWidth x maxHeight (0 means no limit). Every decoded image
 * gets a cache entry of 30 minutes soft and 7 days hard, which is also handed to cacheListener.
 * When the response headers forbid caching, the entry is built from the Date and Last-Modified
 * headers, read with the date format given.
 */
public class CustomImageRequest extends ImageRequest {

	public interface CacheListener {
		void cacheEntry(Cache.Entry entry, String key);
	}

	public CacheListener cacheListener;

	private final String mDateFormat;

	public CustomImageRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight,
			String dateFormat, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
		super(url, listener, maxWidth, maxHeight, ImageView.ScaleType.CENTER_INSIDE, decodeConfig, errorListener);
		mDateFormat = dateFormat;
	}

	@Override
	protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
		Response<Bitmap> decoded = super.parseNetworkResponse(response);
		if (!decoded.isSuccess()) {
			return decoded;
		}
		Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
		if (entry == null) {
			entry = new Cache.Entry();
			entry.data = response.data;
			entry.responseHeaders = response.headers;
			if (response.headers != null) {
				entry.etag = response.headers.get("ETag");
				entry.serverDate = parseDate(response.headers.get("Date"));
				entry.lastModified = parseDate(response.headers.get("Last-Modified"));
			}
		}
		long now = System.currentTimeMillis();
		entry.softTtl = now + (1000 * 60 * 30);
		entry.ttl = now + (1000L * 60 * 60 * 24 * 7);
		if (cacheListener != null) {
			cacheListener.cacheEntry(entry, getCacheKey());
		}
		return Response.success(decoded.result, entry);
	}

	private long parseDate(String date) {
		if (date == null || mDateFormat == null) {
			return 0;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat(mDateFormat, Locale.US);
			format.setTimeZone(TimeZone.getTimeZone("GMT"));
			return format.parse(date).getTime();
		} catch (ParseException | IllegalArgumentException e) {
			return 0;
		}
	}
}
