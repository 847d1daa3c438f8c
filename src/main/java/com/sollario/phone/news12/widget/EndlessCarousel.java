package com.sollario.phone.news12.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.sollario.phone.news12.components.Carousel;

/**
 * The carousel the top media carousel adapter fills.
 */
public class EndlessCarousel extends Carousel {

	public EndlessCarousel(Context context) {
		super(context);
	}

	public EndlessCarousel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
