/*
 * Covers the first-run login wizard and a later start that skips it. The first test fails a login
 * and then succeeds. It changes the region and alerts on the wizard's later pages and checks the
 * push tags and the home region the account service holds. It then relaunches and expects
 * MainActivity at once. The second test seeds the saved login preferences without a default region
 * and expects Long Island. RegisterTest also uses dialogMessage to read the latest alert's text.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;
import com.urbanairship.UAirship;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
public class LoginTest {

	public static String dialogMessage() {
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		// Returns null before any dialog has been shown, so a caller that polls for equality with
		// an expected string just keeps waiting.
		return dialog == null ? null : ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	private static CheckBox box(ListView list, final int row) {
		// Rows are views created by layout, so the helper waits until the row exists. The row is a
		// child index; for example, 4 is the fifth laid-out row.
		AppHost.idleUntil(() -> list.getChildCount() > row, 5000);
		return (CheckBox) list.getChildAt(row).findViewById(R.id.login_region_listitem_checkbox);
	}

	@Test
	public void firstRunLogsInTakesRegionAndAlertsThenNextStartSkipsLogin() throws Exception {
		AppHost.useFeedServer();
		Activity splash = AppHost.launch(SplashActivity.class);
		LoginActivity login = (LoginActivity) AppHost.next(20000);
		ViewFlipper flipper = (ViewFlipper) login.findViewById(R.id.login_flipper);

		AppHost.logIn(login, "user@example.com", "wrong");
		assertTrue(AppHost.idleUntil(() -> "The email address or password you entered is incorrect.".equals(dialogMessage()), 20000));
		// A failed login leaves the flipper on its first page.
		assertEquals(0, flipper.getDisplayedChild());

		AppHost.logIn(login, "user@example.com", "secret1");
		assertTrue(AppHost.idleUntil(() -> flipper.getDisplayedChild() == 2, 20000));
		// The account's home region (Long Island) is offered; the user takes The Bronx instead.
		ListView regions = (ListView) login.findViewById(R.id.location_listview_news);
		assertTrue(box(regions, 4).isChecked());
		// Ticking row 1 must replace the pre-checked row 4. After next, the downloader's region
		// must be thebronx.
		box(regions, 1).setChecked(true);
		login.next(null);
		assertEquals(3, flipper.getDisplayedChild());
		assertEquals("thebronx", PSDMVolleyBoss.mRegion);

		ListView alerts = (ListView) login.findViewById(R.id.location_listview_push);
		// The alerts page starts with the newly chosen region's row ticked. Ticking row 4 as well
		// must yield push tags for both regions.
		assertTrue(box(alerts, 1).isChecked());
		box(alerts, 4).setChecked(true);
		login.next(null);
		assertTrue(login.isFinishing());
		assertTrue(UAirship.shared().getPushManager().getTags().contains("breakingnews_thebronx"));
		assertTrue(UAirship.shared().getPushManager().getTags().contains("breakingnews_longisland"));

		// The splash started the login, so the login's result is returned to it before
		// MainActivity is expected.
		AppHost.returnResult(splash, login);
		assertEquals(MainActivity.class, AppHost.next(20000).getClass());
		// The account service now holds The Bronx (region number 2) as the home region.
		assertTrue(logInAtStandIn("user@example.com", "secret1").contains("\"news12Home\":\"2\""));

		// A second launch with the saved login must go straight to MainActivity with The Bronx as
		// the region.
		AppHost.launch(SplashActivity.class);
		assertEquals(MainActivity.class, AppHost.next(20000).getClass());
		assertEquals("The Bronx", ((News12Application) RuntimeEnvironment.getApplication())._region);
		assertEquals("thebronx", PSDMVolleyBoss.mRegion);
	}

	@Test
	public void aLogInKeptByAnEarlierVersionWithoutADefaultRegionStartsInLongIsland() throws Exception {
		AppHost.useFeedServer();
		Context app = RuntimeEnvironment.getApplication();
		// Only the older login keys are written and no default-region key, yet the start must
		// still pick Long Island.
		app.getSharedPreferences(app.getString(R.string.shared_pref_name), Context.MODE_PRIVATE).edit()
				.putString(app.getString(R.string.pref_prev_userid), "1001")
				.putString(app.getString(R.string.pref_prev_email), "user@example.com")
				.putString(app.getString(R.string.pref_prev_pass), "secret1")
				.putString(app.getString(R.string.pref_prev_username), "user@example.com")
				.putString(app.getString(R.string.pref_prev_zipcode), "11788")
				.putString(app.getString(R.string.pref_prev_accesslvl), "free")
				.putString(app.getString(R.string.pref_prev_news12home), "1").commit();
		AppHost.launch(SplashActivity.class);
		assertEquals(MainActivity.class, AppHost.next(20000).getClass());
		assertEquals("Long Island", ((News12Application) app)._region);
	}

	private static String logInAtStandIn(String email, String password) throws Exception {
		// Posts a form-encoded login directly to the feed server and returns the raw response
		// body.
		HttpURLConnection c = (HttpURLConnection) new URL("http://longisland.newsfeed.example/device/login").openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(("reg_Em=" + email + "&reg_Pw=" + password).getBytes("UTF-8"));
		}
		try (Scanner in = new Scanner(c.getInputStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next() returns the whole
			// response as one token.
			return in.useDelimiter("\\A").next();
		}
	}
}
