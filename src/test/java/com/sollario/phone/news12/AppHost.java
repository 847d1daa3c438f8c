package com.sollario.phone.news12;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.activities.LoginActivity;

import android.content.pm.PackageManager;

import com.android.volley.RequestQueue;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.net.ServerSocket;
import java.util.Arrays;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;
import java.util.function.Predicate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import standin.FeedServer;

/** What the Android host and the network do for the tests: feed stand-in, launcher, main looper. */
public final class AppHost {

	/** Told of each screen the host starts (the start command prints and draws them). */
	public static Consumer<Activity> onScreen = activity -> { };

	private static FeedServer sServer;

	private AppHost() {
	}

	/**
	 * Points every feed host at a fresh stand-in, as a new process meets it: on its own port, or on
	 * a free one where another program holds that.
	 */
	public static void useFeedServer() {
		System.clearProperty("standin.data");
		startFeedServer();
	}

	/** The same, on a copy of the stand-in's data that the test may change; returns the copy. */
	public static File useFeedServerOnDataCopy() throws IOException {
		File data = Files.createTempDirectory("standin").toFile();
		copy(new File("stubs/standin/data"), data);
		System.setProperty("standin.data", data.getPath());
		startFeedServer();
		return data;
	}

	private static void copy(File from, File to) throws IOException {
		for (File f : from.listFiles()) {
			File t = new File(to, f.getName());
			if (f.isDirectory()) {
				t.mkdirs();
				copy(f, t);
			} else {
				Files.copy(f.toPath(), t.toPath());
			}
		}
	}

	private static void startFeedServer() {
		stopDownloads();
		if (sServer != null) {
			sServer.stop();
		}
		try {
			sServer = FeedServer.start(FeedServer.PORT);
		} catch (UncheckedIOException portTaken) {
			sServer = FeedServer.start(0);
		}
		proxyTo(sServer.port());
	}

	/** Points every feed host at a port where nothing listens. */
	public static void useNoFeedServer() throws Exception {
		stopDownloads();
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		proxyTo(closed.getLocalPort());
	}

	/** Drops what an earlier test left in the download queues, as a new process would. */
	private static void stopDownloads() {
		for (RequestQueue queue : new RequestQueue[] { PSDMVolleyBoss.mFeedQueue, PSDMVolleyBoss.mBackgroundQueue }) {
			if (queue != null) {
				queue.cancelAll(request -> true);
			}
		}
		PSDMVolleyBoss.uninitalize();
	}

	private static void proxyTo(int port) {
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", Integer.toString(port));
		}
	}

	/** Runs the main looper, a little clock time at a time, until done or the time is up. */
	public static boolean idleUntil(BooleanSupplier done, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
		return true;
	}

	/** Takes the first item of the drawer that matches, as a finger would. */
	public static void openDrawerItem(Activity main, Predicate<CO_NavigationItem> item) {
		ListView drawer = (ListView) main.findViewById(R.id.navi_left_side);
		for (int i = 0; i < drawer.getCount(); i++) {
			if (item.test((CO_NavigationItem) drawer.getItemAtPosition(i))) {
				drawer.performItemClick(null, i, i);
				return;
			}
		}
		throw new AssertionError("No such drawer item");
	}

	/** The pull-to-refresh list of the front page on screen, or null while there is none. */
	public static PullToRefreshListView frontPage(FragmentActivity main) {
		Fragment pager = main.getSupportFragmentManager().findFragmentById(R.id.fragment_main_view);
		for (Fragment f : pager == null ? Arrays.<Fragment>asList() : pager.getChildFragmentManager().getFragments()) {
			if (f != null && f.isVisible() && f.getUserVisibleHint()) {
				return (PullToRefreshListView) f.getView().findViewById(R.id.section_front_list_view);
			}
		}
		return null;
	}

	/** Starts an activity as the launcher does. */
	public static <T extends Activity> T launch(Class<T> activity) {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), activity.getName());
		return shown(Robolectric.buildActivity(activity, intent).setup().get());
	}

	/** Waits for the app to start its next activity, then starts it as the host would. */
	@SuppressWarnings("unchecked")
	public static Activity next(long timeoutMs) throws ClassNotFoundException {
		final Intent[] started = new Intent[1];
		if (!idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null, timeoutMs)) {
			return null;
		}
		Class<? extends Activity> activity = (Class<? extends Activity>) Class.forName(started[0].getComponent().getClassName());
		return shown(Robolectric.buildActivity(activity, started[0]).setup().get());
	}

	private static <T extends Activity> T shown(T activity) {
		onScreen.accept(activity);
		return activity;
	}

	/** Hands a finished activity's result back to the activity that started it for one. */
	public static void returnResult(Activity caller, Activity finished) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/**
	 * A first run: the launcher starts the splash, which opens the login page; the user logs in,
	 * keeps the region and takes breaking-news alerts; the splash then opens the main screen.
	 */
	public static Activity startAndLogIn(Class<? extends Activity> splashClass, String user, String password) throws Exception {
		Activity splash = launch(splashClass);
		LoginActivity login = (LoginActivity) next(20000);
		logIn(login, user, password);
		final ViewFlipper flipper = (ViewFlipper) login.findViewById(R.id.login_flipper);
		idleUntil(() -> flipper.getDisplayedChild() == 2 || login.isFinishing(), 20000);
		if (!login.isFinishing()) {
			login.next(null);
			idleUntil(() -> flipper.getDisplayedChild() == 3 || login.isFinishing(), 5000);
		}
		if (!login.isFinishing()) {
			final ListView alerts = (ListView) login.findViewById(R.id.location_listview_push);
			idleUntil(() -> alerts.getChildCount() > 0, 5000);
			CheckBox first = (CheckBox) alerts.getChildAt(0).findViewById(R.id.login_region_listitem_checkbox);
			first.setChecked(true);
			login.next(null);
		}
		idleUntil(login::isFinishing, 5000);
		returnResult(splash, login);
		Activity main = next(20000);
		// The main screen's first alert check rebuilds its pager when it answers; a user sees the screen settle first.
		idleUntil(() -> main == null || ((News12Application) main.getApplication())._alertItems != null, 5000);
		return main;
	}

	/** Answers the activity's last permission request as the user would. */
	public static void answerPermissions(Activity activity, boolean grant) {
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		int[] results = new int[request.requestedPermissions.length];
		Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
		if (grant) {
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
		}
		activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
	}

	/** Whether the view is shown, with a size, and its middle lies on its window. */
	public static boolean visibleOnScreen(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		return view.isShown() && view.getWidth() > 0 && view.getHeight() > 0 && x >= 0 && y >= 0
				&& x < view.getRootView().getWidth() && y < view.getRootView().getHeight();
	}

	/** A finger's tap on the middle of the view on screen; it goes to whatever the window has there. */
	public static void tap(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		tapAt(view, view.getWidth() / 2f, view.getHeight() / 2f);
	}

	/** The same at a point of the view, x and y from its top left. */
	public static void tapAt(View view, float x, float y) {
		if (!visibleOnScreen(view)) {
			throw new AssertionError("Not on screen: " + view);
		}
		int[] at = new int[2];
		view.getLocationInWindow(at);
		long now = SystemClock.uptimeMillis();
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + x, at[1] + y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, at[0] + x, at[1] + y, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void logIn(Activity login, String user, String password) {
		((EditText) login.findViewById(R.id.login_username)).setText(user);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_loginbtn).performClick();
	}
}
