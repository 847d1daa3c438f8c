// Stand-in for Google Mobile Ads: a banner view that is never filled.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** No ad is shown, so there is no refresh to pause, resume or release. */
	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
