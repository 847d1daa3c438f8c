/*
 * Adds no behaviour to ViewPager; both constructors only hand their arguments to the matching
 * ViewPager constructor.
 */
package com.sollario.photos;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The gallery's pager, inflated from its layouts.
 */
public class CustomViewPager extends ViewPager {

	public CustomViewPager(Context context) {
		super(context);
	}

	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
