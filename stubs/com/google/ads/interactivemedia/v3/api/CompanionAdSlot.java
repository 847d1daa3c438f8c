// Stand-in for Google IMA: a companion ad slot, holding its container and size.
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public final class CompanionAdSlot {

	private ViewGroup mContainer;
	private int mWidth;
	private int mHeight;

	CompanionAdSlot() {
	}

	public void setContainer(ViewGroup container) {
		mContainer = container;
	}

	public void setSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}
}
