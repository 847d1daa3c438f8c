/*
 * Tests the weather screen. Before each test, openWeather logs in, opens the drawer item titled
 * "Weather" and waits until a temperature is shown and the activity has a map. The tests read the
 * current conditions and the five-day forecast, add a location by zip in LocationManagerActivity
 * and return it to the main screen, and switch the WSI map's raster layer and time mode. The
 * private text helper returns "" for a missing view, so the waits can poll before the views exist.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.activities.LocationManagerActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.SplashActivity;
import com.wsi.android.framework.map.WSIMap;
import com.wsi.android.framework.map.WSIMapRasterLayerTimeDisplayMode;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class WeatherTest {

	private MainActivity main;

	/** The user logs in and opens Weather from the drawer: the region's city (Long Island: ny-hauppauge). */
	@Before
	public void openWeather() throws Exception {
		AppHost.useFeedServer();
		main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		AppHost.openDrawerItem(main, item -> item._title.equals("Weather"));
		// The wait needs both a non-empty temperature and a map, since the tests read both.
		AppHost.idleUntil(() -> text(R.id.weather_temp).length() > 0 && main.getMap() != null, 20000);
	}

	@Test
	public void regionWeatherShowsCurrentAndForecast() {
		assertEquals("Hauppauge, NY", text(R.id.weather_locations_button));
		assertEquals("76", text(R.id.weather_temp));
		assertEquals("Sunny", text(R.id.weather_desc));
		// Taps down the radar map are the map's own.
		View map = main.findViewById(R.id.weather_holder);
		// Taps at x=10 every 20 px down the map holder from y=10. A 100-px-high holder gets taps
		// at 10, 30, 50, 70 and 90.
		for (int y = 10; y < map.getHeight(); y += 20) {
			AppHost.tapAt(map, 10, y);
		}

		main.findViewById(R.id.traffic_routes_button).performClick();
		// The forecast list is created after the click, so the wait checks that it exists and has
		// rows.
		AppHost.idleUntil(() -> main.findViewById(R.id.forecast_listview) != null
				&& ((ListView) main.findViewById(R.id.forecast_listview)).getChildCount() > 0, 5000);
		ListView days = (ListView) main.findViewById(R.id.forecast_listview);
		assertEquals(5, days.getAdapter().getCount());
		View today = days.getChildAt(0);
		// The first forecast row shows today's abbreviated weekday in US English, upper-cased, for
		// example "MON".
		assertEquals(new SimpleDateFormat("EEE", Locale.US).format(new Date()).toUpperCase(Locale.ENGLISH),
				((TextView) today.findViewById(R.id.forecast_day)).getText().toString());
		assertEquals("78", ((TextView) today.findViewById(R.id.forecast_max)).getText().toString());
		assertEquals("64", ((TextView) today.findViewById(R.id.forecast_min)).getText().toString());
	}

	@Test
	public void locationAddedByZipShowsItsWeather() throws Exception {
		main.findViewById(R.id.weather_locations_button).performClick();
		// AppHost.next waits up to 5 seconds for the next started activity, here
		// LocationManagerActivity.
		LocationManagerActivity locations = (LocationManagerActivity) AppHost.next(5000);
		// The current position's zip (Huntington, 11743) has no weather location: the code's retry message
		LocationManager position = (LocationManager) locations.getSystemService(Context.LOCATION_SERVICE);
		// With GPS off and the network provider on, the fix simulated below comes from the network
		// provider.
		shadowOf(position).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(position).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		final ListView saved = (ListView) locations.findViewById(R.id.location_draglistview);
		// The saved list starts with a single row before any location is added.
		AppHost.idleUntil(() -> saved.getChildCount() == 1, 5000);
		AppHost.tap(saved.getChildAt(0).findViewById(R.id.list_item_weatherloc_locationtext));
		Location huntington = new Location(LocationManager.NETWORK_PROVIDER);
		huntington.setLatitude(40.8715);
		huntington.setLongitude(-73.4257);
		huntington.setTime(System.currentTimeMillis());
		shadowOf(position).simulateLocation(huntington);
		// The wait skips the progress dialog shown during the lookup and ends on the next alert.
		AppHost.idleUntil(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog), 10000);
		assertEquals("We could not find your location using the location service.  Retry?",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().dismiss();

		locations.findViewById(R.id.locations_addlocation).performClick();
		final ListView results = (ListView) locations.findViewById(R.id.locations_search_results);
		EditText search = (EditText) locations.findViewById(R.id.locations_search_edit);

		// A zip with no match leaves the results hidden
		search.setText("99999");
		// A zip with no match gives nothing to wait for, so the test idles a fixed 1.5 seconds
		// before checking that the results stay hidden.
		AppHost.idleUntil(() -> false, 1500);
		assertEquals(View.GONE, results.getVisibility());

		search.setText("11901");
		AppHost.idleUntil(() -> results.getVisibility() == View.VISIBLE && results.getChildCount() > 0, 10000);
		assertEquals("Riverhead, NY", ((TextView) results.getChildAt(0)).getText().toString());
		// Clicking the first result adds Riverhead to the saved list, which then has two rows.
		results.performItemClick(results.getChildAt(0), 0, 0);

		// The list's first row is "Use Current Location"; the added location follows the home one
		AppHost.idleUntil(() -> saved.getChildCount() == 2, 5000);
		TextView added = (TextView) saved.getChildAt(1).findViewById(R.id.list_item_weatherloc_locationtext);
		assertEquals("Riverhead, NY", added.getText().toString());
		AppHost.tap(added);
		// Tapping a saved location finishes LocationManagerActivity.
		assertTrue(locations.isFinishing());

		// Hands the finished activity's result back to main, which then loads Riverhead's weather.
		AppHost.returnResult(main, locations);
		AppHost.idleUntil(() -> text(R.id.weather_temp).equals("73"), 10000);
		assertEquals("Riverhead, NY", text(R.id.weather_locations_button));
		assertEquals("73", text(R.id.weather_temp));
		assertEquals("Partly Cloudy", text(R.id.weather_desc));
	}

	@Test
	public void overlaysSwitchTheMapLayer() {
		// The first WSIMap is kept so the wait after going back can tell when a new map has
		// replaced it.
		final WSIMap first = main.getMap().getWSIMap();
		assertEquals("Radar (Precipitation)", first.getActiveRasterLayer().getName());

		main.findViewById(R.id.weather_alt_settings_button).performClick();
		AppHost.idleUntil(() -> main.findViewById(R.id.weather_overlays_layers) != null, 5000);
		LinearLayout layers = (LinearLayout) main.findViewById(R.id.weather_overlays_layers);
		// The overlay page has one row per raster layer the map offers.
		assertEquals(first.getAvailableRasterLayers().size(), layers.getChildCount());
		View temperature = layers.getChildAt(3);
		assertEquals("Temperature", ((TextView) temperature.findViewById(R.id.settings_region_listitem_name)).getText().toString());
		AppHost.tap(temperature.findViewById(R.id.settings_region_listitem_name));
		assertTrue(((CheckBox) temperature.findViewById(R.id.settings_region_listitem_checkbox)).isChecked());
		// Checking Temperature leaves the first layer's box unchecked.
		assertTrue(!((CheckBox) layers.getChildAt(0).findViewById(R.id.settings_region_listitem_checkbox)).isChecked());

		// Back to the weather screen, whose new map shows the chosen layer
		main.onBackPressed();
		// The wait needs a different WSIMap and a non-empty as-of time before the new layer is
		// read.
		AppHost.idleUntil(() -> main.getMap() != null && main.getMap().getWSIMap() != first && text(R.id.weather_as_of_time).length() > 0, 5000);
		WSIMap map = main.getMap().getWSIMap();
		assertEquals("Temperature", map.getActiveRasterLayer().getName());

		// The layer has a forecast: the future switch moves the map to it
		String past = text(R.id.weather_as_of_time);
		main.findViewById(R.id.weather_past_future).performClick();
		AppHost.idleUntil(() -> !text(R.id.weather_as_of_time).equals(past), 3000);
		assertEquals(WSIMapRasterLayerTimeDisplayMode.FUTURE, map.getActiveRasterLayerTimeDisplayMode());
		assertNotEquals(past, text(R.id.weather_as_of_time));
	}

	/**
	 * Returns "" when the view is not there yet, so the idle conditions can call it safely before
	 * the screen is built.
	 */
	private String text(int id) {
		View v = main.findViewById(id);
		return v == null ? "" : ((TextView) v).getText().toString();
	}
}
