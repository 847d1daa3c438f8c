/*
 * A link span that, when tapped, records the click with the tracking helper and opens the URL in
 * the app's web view activity for a result, with a slide-up transition.
 */
package com.sollario.phone.news12.components;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.style.URLSpan;
import android.view.View;

import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.BaseActivity;
import com.sollario.phone.news12.activities.News12WebView;
import com.sentinelbd.news12.R;

public class CustomURLSpan extends URLSpan {
	private String url;
	private Context context;
	/**
	 * Request code passed to startActivityForResult when the web view is opened.
	 */
	private final static int REFRESH_KILL = 5891;

	/**
	 * Leaves context unset; onClick needs a BaseActivity context, and only the two-argument
	 * constructor supplies one.
	 */
	public CustomURLSpan(String url) {
		super(url);
		this.url = url;		
	}

	public CustomURLSpan(String url, Context mContext) {
		super(url);
		this.context = mContext;
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		News12_TrackingHelper.WeblinkClickedTracking(this.context, getURL());

		((BaseActivity)this.context).hasOpenedNewActivity = true;

		// The web view receives a fixed title and this span's URL as extras.
		Intent t = new Intent(this.context, News12WebView.class);
		t.putExtra("webTitle", "Numbers and Links");
		t.putExtra("URL", url);
		
		((Activity)this.context).startActivityForResult(t, REFRESH_KILL);
		((Activity)this.context).overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
	}
}
