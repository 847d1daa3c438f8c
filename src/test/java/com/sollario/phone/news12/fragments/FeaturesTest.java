/*
 * Drives the app through login and the two navigation lists to a feature page, then checks the
 * list built there from the feed server's data. It checks the row count, the headlines at rows 1
 * and 2, and the section name in the header row. It also checks that tapping the header's
 * numbers-and-links view starts News12WebView with a non-empty DATA extra.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.activities.LoginTest;
import com.sollario.phone.news12.activities.News12WebView;
import com.sollario.phone.news12.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FeaturesTest {

	@Test
	public void featurePageListsItsLatestItemItemsAndSegments() throws Exception {
		// Set up before the app is started, as in every test that uses the feed server.
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		((ListView) main.findViewById(R.id.navi_left_side)).performItemClick(null, 4, 0);
		((ListView) main.findViewById(R.id.navi_right_side)).performItemClick(null, 0, 0);
		// The feature fragment appears some time after the clicks above, so the test waits up to
		// 20 s for its list view and fails if the list never shows.
		assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.feature_list) != null, 20000));
		ListView list = (ListView) main.findViewById(R.id.feature_list);
		// The header, the latest item, then the page's items
		assertEquals(5, list.getAdapter().getCount());
		// Row 0 is the header, so adapter rows 1 and 2 hold the latest item and the page's first
		// item, both read as CO_MediaItem.
		assertEquals("Ferry test run ahead of weekend service", ((CO_MediaItem) list.getAdapter().getItem(1)).headline);
		assertEquals("Ferry service to add weekend runs this summer", ((CO_MediaItem) list.getAdapter().getItem(2)).headline);
		// Row views exist only after layout has run; the wait is not asserted, so a slow layout
		// shows up as a failure in the lines below.
		AppHost.idleUntil(() -> list.getChildCount() > 1, 5000);
		// Child 0 is the header row view, which holds both the section name and the
		// numbers-and-links view.
		TextView name = (TextView) list.getChildAt(0).findViewById(R.id.features_section_name);
		assertEquals("The East End", name.getText().toString());
		assertTrue(AppHost.visibleOnScreen(name));
		AppHost.tap(list.getChildAt(0).findViewById(R.id.features_numbers_links));
		// The tap starts an activity rather than changing this screen; Robolectric records the
		// start, and getNextStartedActivity takes it off that record.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(News12WebView.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("DATA").length() > 0);
	}
}
