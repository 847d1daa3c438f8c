/*
 * An abstract clickable span drawn without underline, and in mLinkColour unless that is -1; super
 * isn't called, so otherwise the paint's colour is kept.
 */
package com.sollario.phone.news12.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

public abstract class News12ClickableSpan extends ClickableSpan {

	public int mLinkColour = -1;
	
	@Override
	public void updateDrawState(TextPaint ds) {
		if (mLinkColour != -1)
			ds.setColor(mLinkColour);
		
		ds.setUnderlineText(false);
		
	}

	@Override
	public abstract void onClick(View view);
	
}
