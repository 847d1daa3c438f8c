/*
 * Tests the settings screen. openSettings logs in, picks row 24 of the left navigation list and
 * waits until the settings list has more than five rows. open clicks a settings row and returns
 * the rows of the page that the settings ViewFlipper holds as its second child. The test reads
 * profile values, turns on a region alert, turns off a traffic alert type and ticks the captions
 * box. Each page's changes are checked only after onBackPressed closes that page. Finally it taps
 * the log-out row and expects the splash activity and then the login activity.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.LoginActivity;
import com.sollario.phone.news12.activities.LoginTest;
import com.sollario.phone.news12.activities.SplashActivity;
import com.urbanairship.UAirship;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** Opens a row of the settings list and gives the rows of the page it adds. */
	public static ViewGroup open(Activity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.settings_list);
		list.performItemClick(null, row, 0);
		ViewFlipper flipper = (ViewFlipper) main.findViewById(R.id.settings_flipper);
		// The flipper's second child is the page just opened, and that page's first child is the
		// container whose children are the rows.
		return (ViewGroup) ((ViewGroup) flipper.getChildAt(1)).getChildAt(0);
	}

	public static Activity openSettings() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		((ListView) main.findViewById(R.id.navi_left_side)).performItemClick(null, 24, 0);
		assertTrue(AppHost.idleUntil(() -> {
			ListView list = (ListView) main.findViewById(R.id.settings_list);
			// More than five rows are needed because the test reads child 4 and clicks position 5
			// of this list.
			return list != null && list.getChildCount() > 5;
		}, 10000));
		return main;
	}

	@Test
	public void settingsShowProfileKeepSwitchesAndLogOut() throws Exception {
		Activity main = openSettings();
		// This is the same private preferences file the app names in
		// News12Application.mSharedPreferencesName, so the test reads what the settings screen
		// wrote.
		SharedPreferences prefs = main.getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE);

		ViewGroup profile = open(main, 0);
		assertEquals("Pat", ((TextView) profile.getChildAt(0).findViewById(R.id.profile_setting_value)).getText().toString());
		assertEquals("Example", ((TextView) profile.getChildAt(1).findViewById(R.id.profile_setting_value)).getText().toString());
		main.onBackPressed();

		ViewGroup alerts = open(main, 2);
		((CheckBox) alerts.getChildAt(1).findViewById(R.id.settings_region_listitem_checkbox)).setChecked(true);
		main.onBackPressed();
		// Checking row 1 of the alerts page must reach both the UAirship push tags and the stored
		// "urbanairshipalerts" string.
		assertTrue(UAirship.shared().getPushManager().getTags().contains("breakingnews_thebronx"));
		assertTrue(prefs.getString("urbanairshipalerts", "").contains("breakingnews_thebronx"));

		ViewGroup traffic = open(main, 3);
		((CheckBox) traffic.getChildAt(0).findViewById(R.id.settings_region_listitem_checkbox)).setChecked(false);
		main.onBackPressed();
		// The default is true, so this only passes if false was actually stored.
		assertFalse(prefs.getBoolean(main.getString(R.string.pref_key_traffic_accidents), true));

		ListView list = (ListView) main.findViewById(R.id.settings_list);
		((CheckBox) list.getChildAt(4).findViewById(R.id.settings_region_listitem_checkbox)).performClick();
		// The default is false, so this only passes if the click stored true.
		assertTrue(prefs.getBoolean(main.getString(R.string.pref_key_captions), false));

		// Position 5 logs out. AppHost.next returns started activities in order, here the splash
		// within 10 seconds and then login within 20.
		list.performItemClick(null, 5, 0);
		assertEquals(SplashActivity.class, AppHost.next(10000).getClass());
		assertEquals(LoginActivity.class, AppHost.next(20000).getClass());
	}
}
