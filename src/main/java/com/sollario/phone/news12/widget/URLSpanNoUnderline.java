/*
 * A URL span that keeps URLSpan's styling but drops the underline and, unless the colour is -1,
 * uses the given colour.
 */
package com.sollario.phone.news12.widget;

import android.text.TextPaint;
import android.text.style.URLSpan;

public class URLSpanNoUnderline extends URLSpan {
	
	private  int mLinkColour = -1;
	
	public URLSpanNoUnderline(String url, int colour) {
		super(url);
		mLinkColour = colour;
		
	}

	@Override
	public void updateDrawState(TextPaint ds) {
		// super runs first so the colour and underline set below override its defaults.
		super.updateDrawState(ds);
		
		if (mLinkColour != -1)
			ds.setColor(mLinkColour);
		
		ds.setUnderlineText(false);
		
	}
	
}
