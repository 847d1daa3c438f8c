/*
 * Tests the background downloader and returning to the app, each test on its own copy of the feed
 * data. Most tests report wifi, log in and wait for the front list. They then read the Volley
 * caches in PSDMVolleyBoss to see what was downloaded. Time is moved on by backdating cache
 * entries and the stored reload time, not by waiting, and the network is cut by pointing the proxy
 * at a closed port. The last test builds the downloader directly with a silent proxy and reads its
 * thread by reflection to check that shutting down ends it.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Cache;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.background.BackgroundManager;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12TrafficApplication;

import java.io.File;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowNetworkInfo;


@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

	/**
	 * The politics story that the background run on wifi is expected to cache; it is later opened
	 * with the network gone.
	 */
	private static final String POLITICS_STORY = "http://longisland.newsfeed.example/iosfeeds/article/a6";

	private File mData;

	@Before
	public void copyData() throws Exception {
		mData = AppHost.useFeedServerOnDataCopy();
	}

	@Test
	public void backgroundRunOnWifiLetsAStoryOpenOffline() throws Exception {
		// Wifi is reported before the app starts; the broadcast is sticky, so a receiver
		// registered later still gets it.
		Application app = reportWifi();
		MainActivity main = start();
		// Waits up to twenty seconds for the story to land in the background queue's cache.
		assertTrue(AppHost.idleUntil(() -> PSDMVolleyBoss.mBackgroundQueue.getCache().get(POLITICS_STORY) != null, 20000));

		// the network goes: the proxy leads nowhere and the system reports no connection
		useNoFeedServer();
		// Both networks are set to disconnected and the change is broadcast without stickiness, so
		// only receivers already registered hear it.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, false));
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		((ViewPager) main.findViewById(R.id.section_front_viewpager)).setCurrentItem(2);
		// A second of looper time lets the pager reach its third page before its list is read.
		AppHost.idleUntil(() -> false, 1000);
		ListView list = front(main);
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		ArticleActivity article = (ArticleActivity) AppHost.next(20000);
		// Every request now fails at the closed proxy port, so the title can only come from the
		// cached story.
		AppHost.idleUntil(() -> title(article) != null && title(article).length() > 0, 15000);
		assertEquals("County legislature debates budget plan", title(article));
	}

	@Test
	public void aSubsectionOlderThanThirtyMinutesIsFetchedAgain() throws Exception {
		Application app = reportWifi();
		start();
		Cache cache = PSDMVolleyBoss.mBackgroundQueue.getCache();
		String community = "http://longisland.newsfeed.example/iosfeeds/section/community";
		// Waits until the background run has cached the community subsection once.
		assertTrue(AppHost.idleUntil(() -> cache.get(community) != null, 20000));
		// thirty-one minutes on, the subsection has a new story
		Cache.Entry old = cache.get(community);
		// Moving the server date back by 31 minutes, 1,860,000 ms, makes the cached subsection
		// look as if it was downloaded 31 minutes ago.
		old.serverDate -= 31 * 60 * 1000;
		cache.put(community, old);
		File front = new File(mData, "longisland/sections/community.json");
		// The edited subsection lists a12 before a13, so a fresh download finds a story the cache
		// lacks.
		Files.write(front.toPath(), new String(Files.readAllBytes(front.toPath()), "UTF-8").replace("\"a13\",", "\"a12\", \"a13\",").getBytes("UTF-8"));
		com.sollario.phone.news12.News12Application news = (com.sollario.phone.news12.News12Application) app;
		// A second background run with the app's own navigation, fronts and alerts; a12 gets
		// cached only if the subsection is fetched again.
		PSDMVolleyBoss.startBackgroundDownloader(news._navigationItems, news._sectionFronts, news._alertItems);
		assertTrue(AppHost.idleUntil(() -> cache.get("http://longisland.newsfeed.example/iosfeeds/article/a12") != null, 15000));
	}

	@Test
	public void returnAfterThirtyMinutesRefreshesTheFront() throws Exception {
		MainActivity main = start();
		File front = new File(mData, "longisland/sections/top-stories.json");
		// The front now names a12 where it named a1, so a reload changes its row-2 title.
		Files.write(front.toPath(), new String(Files.readAllBytes(front.toPath()), "UTF-8").replace("\"a1\",", "\"a12\",").getBytes("UTF-8"));

		// home, thirty-one minutes before coming back
		leave(main, 31);
		// the front's cache entry ages as much
		Cache cache = PSDMVolleyBoss.mFeedQueue.getCache();
		Cache.Entry old = cache.get("http://longisland.newsfeed.example/iosfeeds/section/top-stories");
		// ttl and softTtl both move back 31 minutes, so Volley treats the entry as expired and
		// needing a refresh instead of serving it as fresh.
		old.softTtl -= 31 * 60 * 1000;
		old.ttl -= 31 * 60 * 1000;
		cache.put("http://longisland.newsfeed.example/iosfeeds/section/top-stories", old);
		comeBack(main);
		// The expected title comes from the edited front, so it appears only after the front is
		// downloaded again.
		assertTrue(AppHost.idleUntil(() -> "Flu clinics open across the county".equals(firstTitle(main)), 20000));
	}

	@Test
	@Config(application = News12TrafficApplication.class)
	public void returnAfterTwoHoursRestartsTheTrafficProgramAtItsSplash() throws Exception {
		// The Config annotation makes the traffic application the one in use here, and its splash
		// class starts the login.
		MainActivity main = (MainActivity) AppHost.startAndLogIn(Traffic_SplashActivity.class, "user@example.com", "secret1");

		// home, then two hours and a minute later, back
		leave(main, 121);
		comeBack(main);
		// Coming back after 121 minutes must start the traffic splash again within five seconds.
		assertTrue(AppHost.next(5000) instanceof Traffic_SplashActivity);
	}

	@Test
	public void shuttingDownStopsTheBackgroundThreadWhileASubsectionIsPending() throws Exception {
		// The feeds' proxy takes the connection and never answers, so the first subsection stays pending.
		ServerSocket silent = new ServerSocket(0);
		// With this timeout, accept gives up after ten seconds instead of blocking the test
		// forever.
		silent.setSoTimeout(10000);
		// Only the http proxy port is changed; the subsection links are http.
		System.setProperty("http.proxyPort", Integer.toString(silent.getLocalPort()));
		// The downloader is set up directly, with no activity, and told it is on wifi.
		PSDMVolleyBoss.initalize(RuntimeEnvironment.getApplication(), "", "longisland", false);
		PSDMVolleyBoss.isWifi = true;
		ArrayList<CO_NavigationItem> navis = new ArrayList<CO_NavigationItem>();
		for (String name : new String[] { "community", "sports" }) {
			CO_NavigationItem sub = new CO_NavigationItem();
			sub._type = "subsection";
			sub._link = "http://longisland.newsfeed.example/iosfeeds/section/" + name;
			navis.add(sub);
		}
		// Two subsections are passed, with no section fronts and no alerts.
		PSDMVolleyBoss.startBackgroundDownloader(navis, new ArrayList<CO_SectionFront>(), null);
		Field manager = PSDMVolleyBoss.class.getDeclaredField("mBackgroundManager");
		Field thread = BackgroundManager.class.getDeclaredField("thread");
		manager.setAccessible(true);
		thread.setAccessible(true);
		// The manager field is static, hence get(null); its thread field holds the background
		// thread.
		Thread background = (Thread) thread.get(manager.get(null));
		// Takes the downloader's connection and never answers it.
		silent.accept();
		// The thread reaches WAITING, blocked with no time limit, while the subsection is pending.
		assertTrue(AppHost.idleUntil(() -> background.getState() == Thread.State.WAITING, 5000));

		// Shutting down must end the thread within five seconds even though its request never
		// completes.
		PSDMVolleyBoss.uninitalize();
		background.join(5000);
		assertFalse(background.isAlive());
		silent.close();
	}

	/** Home: the window loses focus, then the screen pauses and stops; the last download is put minutes back. */
	private static void leave(MainActivity main, int minutes) {
		// Home follows this lifecycle order: focus lost, then pause, then stop.
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		main.onWindowFocusChanged(false);
		host.callActivityOnPause(main);
		host.callActivityOnStop(main);
		// reloaddownloadtime is stored minutes back, so 31 gives now minus 1,860,000 ms; commit
		// writes it before returning.
		main.getSharedPreferences(main.getString(R.string.shared_pref_name), 0).edit()
				.putLong("reloaddownloadtime", System.currentTimeMillis() - minutes * 60 * 1000L).commit();
	}

	/** Back: the screen restarts, starts and resumes, then its window gets focus. */
	private static void comeBack(MainActivity main) {
		// Runs leave in reverse: restart, start and resume, then focus.
		Instrumentation host = ShadowInstrumentation.getInstrumentation();
		host.callActivityOnRestart(main);
		host.callActivityOnStart(main);
		host.callActivityOnResume(main);
		main.onWindowFocusChanged(true);
	}

	/** The system's connectivity broadcast, sticky as the platform sends it, reports wifi. */
	private static Application reportWifi() {
		// Sets wifi as connected on the ConnectivityManager's shadow.
		Application app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true));
		app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		return app;
	}

	/**
	 * Logs in on the news splash and waits up to ten seconds for a first title.
	 */
	private static MainActivity start() throws Exception {
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		AppHost.idleUntil(() -> firstTitle(main) != null, 10000);
		return main;
	}

	/**
	 * Returns null until the front has at least four rows, then row 2's title from a freshly built
	 * view.
	 */
	private static String firstTitle(MainActivity main) {
		ListView list = front(main);
		if (list == null || list.getAdapter() == null || list.getAdapter().getCount() < 4) {
			return null;
		}
		return ((TextView) list.getAdapter().getView(2, null, list).findViewById(R.id.section_front_item_title)).getText().toString();
	}

	private static ListView front(MainActivity main) {
		PullToRefreshListView page = AppHost.frontPage(main);
		return page == null ? null : page.getRefreshableView();
	}

	/**
	 * Returns the title of the first visible article fragment that has a title view, or null
	 * before one exists.
	 */
	private static String title(ArticleActivity article) {
		Fragment gallery = article.getSupportFragmentManager().findFragmentByTag("articles_fragment");
		for (Fragment f : gallery.getChildFragmentManager().getFragments()) {
			if (f != null && f.getUserVisibleHint() && f.getView() != null && f.getView().findViewById(R.id.article_title) != null) {
				return ((TextView) f.getView().findViewById(R.id.article_title)).getText().toString();
			}
		}
		return null;
	}

	/**
	 * Binding port 0 gets a free port; closing it leaves nothing listening there, so connections
	 * through the proxy are refused.
	 */
	private static void useNoFeedServer() throws Exception {
		java.net.ServerSocket closed = new java.net.ServerSocket(0);
		closed.close();
		proxyTo(Integer.toString(closed.getLocalPort()));
	}

	/**
	 * Sends both http and https through a proxy on this port of the local machine.
	 */
	private static void proxyTo(String port) {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
	}

}
