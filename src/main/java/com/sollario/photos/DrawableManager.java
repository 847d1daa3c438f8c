package com.sollario.photos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.sollario.phone.news12.StaticUtils;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Downloads images. With useCache each image is kept as cacheDir/imageCache_ plus the MD5 of its
 * URL, the file PageCacheManager points cached pages at, and is read from there once present.
 * A failed download gives the null image, if one is set.
 */
public class DrawableManager {

	private Context context;
	private Drawable nullImage;
	/** The URL each view last asked for, so a late answer can't overwrite a newer image. */
	private final Map<NormalImageView, String> pending = new WeakHashMap<NormalImageView, String>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public DrawableManager(Context context) {
		this.context = context;
	}

	public void setNullImage(Drawable nullImage) {
		this.nullImage = nullImage;
	}

	/**
	 * Blocks until the image is read or downloaded; call it off the main thread. sampleSize is the
	 * decoder's inSampleSize.
	 */
	public Drawable fetchDrawable(String url, int sampleSize, boolean useCache) {
		try {
			File cached = new File(context.getCacheDir(), "imageCache_" + StaticUtils.makeMd5(url));
			byte[] data;
			if (useCache && cached.exists()) {
				data = FileUtils.readFileToByteArray(cached);
			} else {
				data = download(url);
				if (useCache) {
					FileUtils.writeByteArrayToFile(cached, data);
				}
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sampleSize;
			Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
			if (bitmap != null) {
				return new BitmapDrawable(context.getResources(), bitmap);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		return nullImage;
	}

	/**
	 * Fetches on a background thread, then on the main thread sets the image on the view and calls
	 * its stopLoadingAnimation.
	 */
	public void fetchDrawableOnThread(final String url, final NormalImageView imageView, final int sampleSize, final boolean useCache) {
		synchronized (pending) {
			pending.put(imageView, url);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final Drawable drawable = fetchDrawable(url, sampleSize, useCache);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (pending) {
							if (!url.equals(pending.get(imageView))) {
								return;
							}
							pending.remove(imageView);
						}
						imageView.setImageDrawable(drawable);
						imageView.stopLoadingAnimation();
					}
				});
			}
		}).start();
	}

	private byte[] download(String url) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + connection.getResponseCode() + " for " + url);
			}
			InputStream in = connection.getInputStream();
			try {
				return IOUtils.toByteArray(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
