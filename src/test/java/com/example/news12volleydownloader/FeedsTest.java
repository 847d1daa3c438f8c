/*
 * Robolectric tests drive the downloader classes against a feed server that AppHost turns on with
 * useFeedServer or off with useNoFeedServer. Each test sets that state first, then starts a
 * request whose listener stores its answer in a field. It then waits through AppHost.idleUntil
 * until a condition on those fields holds or the time limit passes. The startup and logIn helpers
 * clear their fields before each request, so an answer from an earlier run can't end the next
 * wait.
 */
package com.example.news12volleydownloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.example.news12volleydownloader.customobjects.CO_LoginObject;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.sollario.phone.news12.AppHost;

import java.util.ArrayList;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** The data layer against the feed stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FeedsTest {

	/**
	 * Set only by the startup listener's completelyFinished; mFailure takes the other outcome.
	 */
	private ArrayList<CO_SectionFront> mFronts;
	private DownloaderException mFailure;
	private CO_LoginObject mLogin;
	private String mLoginRefused;

	@Test
	public void demoScreenDownloadsTheFeedPicked() {
		AppHost.useFeedServer();
		MainActivity demo = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) demo.findViewById(R.id.list);
		TextView status = (TextView) demo.findViewById(R.id.status);
		// The list's items follow FEED ordinals, so the TWITTER entry sits at that ordinal's
		// position.
		int twitter = PSDMFeedManager.FEED.TWITTER.ordinal();
		assertEquals("TWITTER", list.getAdapter().getItem(twitter));
		list.performItemClick(null, twitter, 0);
		// The wait's result isn't asserted here; if it ran out, the status check on the next line
		// fails instead.
		AppHost.idleUntil(() -> !status.getText().toString().equals("Thinking..."), 10000);
		assertEquals("Successfully Downloaded!", status.getText().toString());

		// Startup, then the stories of the region's third front.
		ViewGroup buttons = (ViewGroup) ((ViewGroup) list.getParent()).getChildAt(1);
		// The button row is the second child of the list's parent, and its first button runs
		// startup, which ends by showing the pick prompt.
		AppHost.tap(buttons.getChildAt(0));
		assertTrue(AppHost.idleUntil(() -> status.getText().toString().equals("Pick a feed"), 20000));
		AppHost.tap(buttons.getChildAt(1));
		// The story download is seen only through a log line on the downloader's tag.
		assertTrue(AppHost.idleUntil(() -> ShadowLog.getLogsForTag("News12Downloader").stream().anyMatch(l -> l.msg.equals("Stories!! 2")), 10000));
	}

	@Test
	public void startupDownloadsNavigationAndFrontsOrFails() throws Exception {
		AppHost.useFeedServer();
		startup();
		assertNull(mFailure);
		assertTrue(mFronts.size() >= 2);

		// Runs startup a second time in the same test with the server off; this run must report
		// NO_NETWORK_CONNECTION and leave mFronts null.
		AppHost.useNoFeedServer();
		startup();
		assertNull(mFronts);
		assertEquals(DownloaderException.ERROR.NO_NETWORK_CONNECTION, mFailure.mError);
	}

	@Test
	public void logInChecksThePassword() {
		AppHost.useFeedServer();
		PSDMVolleyBoss.initalize(RuntimeEnvironment.getApplication(), "", "longisland", false);
		logIn("secret1");
		assertEquals("1001", mLogin._userID);
		logIn("wrong");
		// A wrong password must reach onLoginFailure rather than onConnectionFailure, since only
		// mLoginRefused is checked.
		assertNull(mLogin);
		assertNotNull(mLoginRefused);
	}

	@Test
	public void aStaleCachedFeedThatCannotBeReadFailsOnceOffline() throws Exception {
		AppHost.useNoFeedServer();
		PSDMVolleyBoss.initalize(RuntimeEnvironment.getApplication(), "", "longisland", false);
		// isOnline is forced true even though the server is off.
		PSDMVolleyBoss.isOnline = true;
		String url = "http://longisland.newsfeed.example/features.json";
		Cache.Entry entry = new Cache.Entry();
		// The cached body is HTML, not a feed the parser can read.
		entry.data = "<html></html>".getBytes();
		// A ttl of Long.MAX_VALUE keeps the entry unexpired, while softTtl left at 0 marks it as
		// needing refresh, so Volley delivers the cached body and also tries the network.
		entry.ttl = Long.MAX_VALUE;
		entry.responseHeaders = new HashMap<String, String>();
		PSDMVolleyBoss.mFeedQueue.getCache().put(url, entry);
		mFailure = null;
		PSDMFeedManager.getFeatureFeed(url, new PSDMFeedManager.PSDMFeedListener() {
			@Override
			public void onSuccess(Object data) {
			}

			@Override
			public void onFailure(DownloaderException ex) {
				mFailure = ex;
			}

			@Override
			public void onCancelled() {
			}
		});
		assertTrue(AppHost.idleUntil(() -> mFailure != null, 10000));
		// The error expected is PARSERERROR, not a network error, although no server answers.
		assertEquals(DownloaderException.ERROR.PARSERERROR, mFailure.mError);
	}

	@Test
	public void twoRequestsOfOneFeedEachReachTheirOwnCaller() {
		AppHost.useFeedServer();
		PSDMVolleyBoss.initalize(RuntimeEnvironment.getApplication(), "", "longisland", false);
		// Each callback writes only its own slot, so a mixed-up delivery shows as the wrong text
		// in the checks below.
		final String[] answers = new String[2];
		for (int i = 0; i < 2; i++) {
			final int n = i;
			// The two URLs differ only in the trailing n1 or n2, and both keep the {region}
			// placeholder.
			PSDMFeedManager.getBasicFeed("http://{region}.newsfeed.example/iosfeeds/numbers/n" + (n + 1), new PSDMFeedManager.PSDMFeedListener() {
				@Override
				public void onSuccess(Object data) {
					answers[n] = (String) data;
				}

				@Override
				public void onFailure(DownloaderException ex) {
				}

				@Override
				public void onCancelled() {
				}
			});
		}
		assertTrue(AppHost.idleUntil(() -> answers[0] != null && answers[1] != null, 10000));
		// The message argument prints the body that arrived when the check fails.
		assertTrue(answers[0], answers[0].contains("Road closures"));
		assertTrue(answers[1], answers[1].contains("East End numbers"));
	}

	private void startup() {
		// Both fields are cleared because the listener sets only one of them, and the wait below
		// stops on either.
		mFronts = null;
		mFailure = null;
		PSDMVolleyBoss.initalize(RuntimeEnvironment.getApplication(), "", "longisland", false);
		PSDMStartupDownloader downloader = new PSDMStartupDownloader();
		downloader.setNavigationURL("http://{region}.feeds.example/iosfeeds/?view=navigation");
		downloader.startup(new PSDMStartupDownloader.PSDMStartupListener() {
			@Override
			public void completelyFinished(ArrayList<CO_NavigationItem> navi, ArrayList<CO_SectionFront> section) {
				mFronts = section;
			}

			@Override
			public void downloadFailed(DownloaderException e) {
				mFailure = e;
			}

			@Override
			public void downloadCancelled() {
			}
		});
		// The wait's result is ignored here; callers assert the fields afterwards.
		AppHost.idleUntil(() -> mFronts != null || mFailure != null, 20000);
	}

	private void logIn(String password) {
		mLogin = null;
		mLoginRefused = null;
		new PSDMLogin().requestLogin(RuntimeEnvironment.getApplication(), "user@example.com", password, new PSDMLogin.PSDMLoginListener() {
			@Override
			public void onLoginSuccess(String response, CO_LoginObject loginObject) {
				mLogin = loginObject;
			}

			@Override
			public void onLoginFailure(String message) {
				mLoginRefused = message;
			}

			@Override
			public void onConnectionFailure(DownloaderException ex) {
			}

			@Override
			public void onCanceled() {
			}
		});
		// Only success or refusal ends this wait early; a connection failure or cancel runs it to
		// its limit.
		AppHost.idleUntil(() -> mLogin != null || mLoginRefused != null, 10000);
	}
}
