package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.webkit.WebView;
import android.widget.ListView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;

import standin.FeedServer;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

	@Test
	public void webPageOpensThenOpensOfflineFromCache() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		final News12Application app = (News12Application) main.getApplication();
		final String url = "http://longisland.newsfeed.example/pages/calendar.html";

		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		NetworkInfo connected = manager.getActiveNetworkInfo();

		network.setActiveNetworkInfo(null);
		ShadowWebView.LoadDataWithBaseURL never = shadowOf(openDrawerItem(main, "Community Calendar")).getLastLoadDataWithBaseURL();
		assertEquals(main.getString(R.string.offline_page), never.data);

		network.setActiveNetworkInfo(connected);
		assertEquals(url, shadowOf(openDrawerItem(main, "Community Calendar")).getLastLoadedUrl());
		assertTrue(AppHost.idleUntil(() -> app.pageCacheManager.pageCached(url), 10000));

		network.setActiveNetworkInfo(null);
		AppHost.useNoFeedServer();
		ShadowWebView.LoadDataWithBaseURL offline = shadowOf(openDrawerItem(main, "Community Calendar")).getLastLoadDataWithBaseURL();
		assertTrue(offline.data, offline.data.contains("farmers market"));
	}

	private static WebView openDrawerItem(Activity main, String title) {
		ListView drawer = (ListView) main.findViewById(R.id.navi_left_side);
		java.util.List<CO_NavigationItem> items = ((News12Application) main.getApplication())._navigationItems;
		int position = 0;
		while (!items.get(position)._title.equals(title)) {
			position++;
		}
		final Fragment before = current(main);
		drawer.performItemClick(null, position, position);
		AppHost.idleUntil(() -> current(main) != before && current(main) instanceof Fragment_Webview, 5000);
		return (WebView) current(main).getView();
	}

	private static Fragment current(Activity main) {
		Fragment last = null;
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			last = f;
		}
		return last;
	}
}
