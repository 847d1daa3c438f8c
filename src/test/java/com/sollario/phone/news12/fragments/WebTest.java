/*
 * Robolectric tests of the app's web pages as the network is switched off and on. Each test logs
 * in against the feed server from AppHost, then opens pages from the drawer, from the forecast
 * screen or by intent. The offline checks follow one order. With no active network the page shows
 * the offline_page string. Once online it loads the URL, and the test waits until the
 * application's page cache holds it. Offline again, with the feed server gone as well, the cached
 * copy must be shown.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.Basic_Web_View;
import com.sollario.phone.news12.activities.SimpleWVActivity;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWebView;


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
		// The active network is kept so the same connection can be put back later; setting it to
		// null makes the app see no connection.
		NetworkInfo connected = manager.getActiveNetworkInfo();

		network.setActiveNetworkInfo(null);
		// The page was never fetched, so nothing is cached, and the fragment is given the
		// offline_page text as data instead of a URL.
		ShadowWebView.LoadDataWithBaseURL never = shadowOf(openDrawerItem(main, "Community Calendar")).getLastLoadDataWithBaseURL();
		assertEquals(main.getString(R.string.offline_page), never.data);

		network.setActiveNetworkInfo(connected);
		// Online, the WebView gets the URL itself. The cache fills in the background, so
		// pageCached is polled for up to 10 seconds.
		assertEquals(url, shadowOf(openDrawerItem(main, "Community Calendar")).getLastLoadedUrl());
		assertTrue(AppHost.idleUntil(() -> app.pageCacheManager.pageCached(url), 10000));

		network.setActiveNetworkInfo(null);
		// Dropping the feed server too shows that the text comes from the page cache and not from
		// a fresh fetch; the loaded data is the failure message.
		AppHost.useNoFeedServer();
		ShadowWebView.LoadDataWithBaseURL offline = shadowOf(openDrawerItem(main, "Community Calendar")).getLastLoadDataWithBaseURL();
		assertTrue(offline.data, offline.data.contains("farmers market"));
	}

	/**
	 * The forecast's 7-Day Details (Basic_Web_View) offline: the offline page before it was ever
	 * open, its cached copy after. SimpleWVActivity (the login page's terms link, started by the
	 * intent it reads) offline loads from the WebView's own cache only.
	 */
	@Test
	public void forecastDetailsAndTermsOpenOffline() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		final News12Application app = (News12Application) main.getApplication();
		final String url = "http://longisland.newsfeed.example/pages/forecast.html";
		// Weather, then traffic_routes_button, leads to the forecast whose action bar holds the
		// details button; each wait lets a fragment load before its views are used.
		AppHost.openDrawerItem(main, item -> item._title.equals("Weather"));
		AppHost.idleUntil(() -> main.findViewById(R.id.traffic_routes_button) != null, 20000);
		main.findViewById(R.id.traffic_routes_button).performClick();
		AppHost.idleUntil(() -> main.findViewById(R.id.forecast_listview) != null, 5000);

		ConnectivityManager manager = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
		ShadowConnectivityManager network = shadowOf(manager);
		NetworkInfo connected = manager.getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		assertEquals(main.getString(R.string.offline_page), shadowOf(openDetails(main)).getLastLoadDataWithBaseURL().data);

		network.setActiveNetworkInfo(connected);
		assertEquals(url, shadowOf(openDetails(main)).getLastLoadedUrl());
		assertTrue(AppHost.idleUntil(() -> app.pageCacheManager.pageCached(url), 10000));

		network.setActiveNetworkInfo(null);
		AppHost.useNoFeedServer();
		String offline = shadowOf(openDetails(main)).getLastLoadDataWithBaseURL().data;
		assertTrue(offline, offline.contains("five-day forecast"));

		String tos = "http://longisland.newsfeed.example/pages/tos.html";
		// SimpleWVActivity reads its URL from the URL_KEY extra; it is built while the network is
		// still off.
		Intent terms = new Intent(main, SimpleWVActivity.class).putExtra(main.getString(R.string.URL_KEY), tos);
		WebView termsView = (WebView) Robolectric.buildActivity(SimpleWVActivity.class, terms).setup().get().findViewById(R.id.basic_web_view);
		assertEquals(WebSettings.LOAD_CACHE_ONLY, termsView.getSettings().getCacheMode());
		assertEquals(tos, shadowOf(termsView).getLastLoadedUrl());
	}

	@Test
	public void aLinkedPageCanBeSharedButTheTermsCannot() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		String[] pages = { "photos.html", "tos.html" };
		// share holds the visibility expected for the page at the same index: the linked page
		// shows the share button and the terms page hides it; the page name is the failure
		// message.
		int[] share = { View.VISIBLE, View.GONE };
		for (int i = 0; i < pages.length; i++) {
			Intent page = new Intent(main, WebViewActivity.class).putExtra(main.getString(R.string.URL_KEY), "http://longisland.newsfeed.example/pages/" + pages[i]);
			Activity shown = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
			assertEquals(pages[i], share[i], shown.findViewById(R.id.share_button).getVisibility());
		}
	}

	/**
	 * Clicks the action bar's right button and takes the next activity started within 5 seconds.
	 * It fails unless that activity is a Basic_Web_View, then returns its WebView.
	 */
	private static WebView openDetails(Activity main) throws Exception {
		main.findViewById(R.id.action_bar).findViewById(R.id.rightbutton).performClick();
		Activity details = AppHost.next(5000);
		assertTrue(String.valueOf(details), details instanceof Basic_Web_View);
		return (WebView) details.findViewById(R.id.basic_web_view);
	}

	/**
	 * Waits up to 5 seconds for a Fragment_Webview other than the one shown before the click, so
	 * opening the same item a second time is not mistaken for the old fragment. The cast needs the
	 * fragment's root view to be the WebView itself.
	 */
	private static WebView openDrawerItem(Activity main, String title) {
		final Fragment before = current(main);
		AppHost.openDrawerItem(main, item -> item._title.equals(title));
		AppHost.idleUntil(() -> current(main) != before && current(main) instanceof Fragment_Webview, 5000);
		return (WebView) current(main).getView();
	}

	/**
	 * Treats the last fragment in the support manager's list as the one on show; gives null when
	 * the list is empty.
	 */
	private static Fragment current(Activity main) {
		Fragment last = null;
		for (Fragment f : ((FragmentActivity) main).getSupportFragmentManager().getFragments()) {
			last = f;
		}
		return last;
	}
}
