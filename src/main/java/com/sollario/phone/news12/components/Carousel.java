package com.sollario.phone.news12.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The container the media carousel adapters add their pages to and remove them from.
 */
public class Carousel extends FrameLayout {

	public Carousel(Context context) {
		super(context);
	}

	public Carousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
