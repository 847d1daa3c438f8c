/*
 * Starts the news program and the traffic program through AppHost's launch-and-login path and
 * checks the main fragment each one shows. It also checks that login reports no network connection
 * when no feed server is set up.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12TrafficApplication;
import com.sollario.phone.news12.fragments.Fragment_Traffic;
import com.sollario.phone.news12.fragments.Fragment_ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Each program from its launcher, through the first-run login, to its main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void newsProgramOpensOnItsSectionFronts() throws Exception {
		AppHost.useFeedServer();
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		// The pager's view is waited for before the main fragment is inspected.
		AppHost.idleUntil(() -> main.findViewById(R.id.section_front_viewpager) != null, 10000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_main_view) instanceof Fragment_ViewPager);
		ViewPager fronts = (ViewPager) main.findViewById(R.id.section_front_viewpager);
		// The section fronts must span at least two pages.
		assertTrue(fronts.getAdapter().getCount() >= 2);
	}

	@Test
	@Config(application = News12TrafficApplication.class)
	public void trafficProgramOpensOnItsMap() throws Exception {
		AppHost.useFeedServer();
		MainActivity main = (MainActivity) AppHost.startAndLogIn(Traffic_SplashActivity.class, "user@example.com", "secret1");
		assertTrue(main instanceof Traffic_MainActivity);
		AppHost.idleUntil(() -> main.findViewById(R.id.fragment_main_view) != null, 5000);
		// Pending permission requests are answered as granted before the test waits for
		// Fragment_Traffic.
		AppHost.answerPermissions(main, true);
		AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_main_view) instanceof Fragment_Traffic, 10000);
		assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragment_main_view) instanceof Fragment_Traffic);
	}

	@Test
	public void withTheFeedServerUnreachableTheLoginSaysSo() throws Exception {
		AppHost.useNoFeedServer();
		SplashActivity splash = AppHost.launch(SplashActivity.class);
		LoginActivity login = (LoginActivity) AppHost.next(20000);
		AppHost.logIn(login, "user@example.com", "secret1");
		// ProgressDialog extends AlertDialog, so the latest alert dialog can still be a progress
		// dialog. Waiting until it is something else yields the error dialog.
		AppHost.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 20000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(login.getString(R.string.Error_no_network_connect),
				((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
	}
}
