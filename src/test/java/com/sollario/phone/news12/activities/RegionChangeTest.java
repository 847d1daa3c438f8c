/*
 * Opens settings through SettingsTest and ticks the second region row. It expects the application,
 * the downloader and the saved preference to switch to The Bronx, and the section fronts to be
 * reloaded for it.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.fragments.SettingsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionChangeTest {

	@Test
	public void regionChangeInSettingsReloadsTheFrontsForTheNewRegion() throws Exception {
		Activity main = SettingsTest.openSettings();
		News12Application app = (News12Application) main.getApplication();
		ViewGroup regions = SettingsTest.open(main, 1);
		((CheckBox) regions.getChildAt(1).findViewById(R.id.settings_region_listitem_checkbox)).setChecked(true);

		assertTrue(AppHost.idleUntil(() -> "The Bronx".equals(app._region), 20000));
		assertEquals("thebronx", PSDMVolleyBoss.mRegion);
		// getInt defaults to 4 here, so a missing preference reads as 4 and fails; ticking the row
		// must have stored index 1.
		assertEquals(1, main.getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE).getInt(main.getString(R.string.pref_default_region), 4));
		// The Bronx's own fronts replace Long Island's
		assertTrue(app._sectionFronts.get(0).headlines.get(0).link.endsWith("/article/b1"));
	}
}
