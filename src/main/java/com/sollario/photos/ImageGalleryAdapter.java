/*
 * Feeds a ViewPager one page per entry of images, where the page view itself is the key object
 * that the pager hands back to isViewFromObject and destroyItem.
 */
package com.sollario.photos;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * One gallery page per image URL. The default page is a zoomable CustomGalleryView; subclasses
 * may build their own pages in instantiateItem.
 */
public class ImageGalleryAdapter extends PagerAdapter {

	public interface SingleTapListener {
		void tapped();
	}

	protected Context context;
	protected ArrayList<String> images;

	public ImageGalleryAdapter(Context context, ArrayList<String> images) {
		this.context = context;
		this.images = images;
	}

	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		// Each page has its own DrawableManager, so that manager's pending-request map holds only
		// this page's view.
		CustomGalleryView page = new CustomGalleryView(context, new DrawableManager(context));
		collection.addView(page, 0);
		page.loadZoomableImage(images.get(position), 1, true);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup collection, int position, Object object) {
		// This cast relies on the key being the page view, which is what instantiateItem returns.
		collection.removeView((View) object);
	}
}
