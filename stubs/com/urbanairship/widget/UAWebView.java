// Stand-in for Urban Airship's web view: a plain WebView.
package com.urbanairship.widget;

import android.content.Context;
import android.webkit.WebView;

public class UAWebView extends WebView {

	public UAWebView(Context context) {
		super(context);
	}
}
