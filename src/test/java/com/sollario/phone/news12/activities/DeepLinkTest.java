/*
 * Opens an article deep link in DeepLinkParser on a fresh start and expects the parser to finish
 * itself and hand over to SplashActivity. The logIn helper then completes the first-run login, and
 * the next activity must be ArticleActivity. hasText then searches its view tree for the headline.
 * The helper waits for the login activity, so it must be called after the splash has appeared.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class DeepLinkTest {

	@Test
	public void articleLinkOpensTheArticleOnAColdStart() throws Exception {
		AppHost.useFeedServer();
		// a new process: no downloader left from an earlier test in this JVM
		PSDMVolleyBoss.mFeedQueue = null;
		// The article address is percent-encoded so that its colon and slashes stay inside the
		// link's last path segment instead of splitting it.
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("news12://open/article/" + Uri.encode("http://longisland.newsfeed.example/iosfeeds/article/a1")))
				.setClassName(RuntimeEnvironment.getApplication(), DeepLinkParser.class.getName());
		// setup() takes the parser through create, start and resume, so it has already acted on
		// its intent before the test waits for the next activity.
		final Activity parser = Robolectric.buildActivity(DeepLinkParser.class, view).setup().get();

		Activity splash = AppHost.next(20000);
		assertTrue(parser.isFinishing());
		assertTrue(String.valueOf(splash), splash instanceof SplashActivity);
		logIn(splash);
		Activity article = AppHost.next(20000);
		assertTrue(String.valueOf(article), article instanceof ArticleActivity);
		assertTrue(AppHost.idleUntil(() -> hasText(article.getWindow().getDecorView(), "Water main break closes Main Street in Huntington"), 10000));
	}

	/** The first run's login from a splash the app opened itself (AppHost.startAndLogIn launches its own). */
	private static void logIn(Activity splash) throws Exception {
		final LoginActivity login = (LoginActivity) AppHost.next(20000);
		AppHost.logIn(login, "user@example.com", "secret1");
		final ViewFlipper flipper = (ViewFlipper) login.findViewById(R.id.login_flipper);
		// Waits for the flipper page that LoginTest also expects after a successful login, then
		// presses next to reach the alerts page.
		AppHost.idleUntil(() -> flipper.getDisplayedChild() == 2, 20000);
		login.next(null);
		final ListView alerts = (ListView) login.findViewById(R.id.location_listview_push);
		AppHost.idleUntil(() -> alerts.getChildCount() > 0, 5000);
		((CheckBox) alerts.getChildAt(0).findViewById(R.id.login_region_listitem_checkbox)).setChecked(true);
		login.next(null);
		AppHost.idleUntil(login::isFinishing, 5000);
		// The splash started the login itself, so the login's result is handed back to it, and the
		// splash must then move on to MainActivity.
		AppHost.returnResult(splash, login);
		assertTrue(AppHost.next(20000) instanceof MainActivity);
	}

	/**
	 * Depth-first search. A TextView matches when its text contains the string, a ViewGroup
	 * matches when any descendant does, and any other view never matches.
	 */
	private static boolean hasText(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				if (hasText(((ViewGroup) view).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}
}
