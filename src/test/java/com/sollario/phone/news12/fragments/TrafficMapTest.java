/*
 * Tests the traffic program, run with News12TrafficApplication, on its Google map. openTrafficMap
 * places a simulated GPS fix at LAT/LNG, logs in through Traffic_SplashActivity, answers the
 * location permission request and waits for markers. openMap keeps the activity and map in fields
 * for the helpers. incidentMarkers counts visible untitled markers, and the gas-station test
 * counts titled markers without an underscore. The tests click markers and read the dialogs or
 * activities they open, report and delete incidents and check the counts after refreshes, and move
 * the time selector.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12TrafficApplication;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.TrafficGasStationListActivity;
import com.sollario.phone.news12.activities.Traffic_SplashActivity;
import com.sollario.phone.news12.dialogs.TrafficIncidentDescriptionDialog;
import com.sollario.phone.news12.dialogs.TrafficWarningDialog;
import com.sollario.phone.news12.traffic.TouchableMapFragment;
import com.sollario.phone.news12.widget.ScrollViewStopped;

import java.util.function.Predicate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


@RunWith(RobolectricTestRunner.class)
@Config(application = News12TrafficApplication.class)
public class TrafficMapTest {

	/**
	 * This is the simulated device position. The test's own reports are found at exactly this
	 * point through markerAt.
	 */
	private static final double LAT = 40.7530, LNG = -73.4100;

	/**
	 * Set by openMap; every test calls openMap before using main or map.
	 */
	private MainActivity main;
	private GoogleMap map;

	/** Drawn as on a device, so that the map controls take their texts' real widths. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void trafficProgramShowsTheIncidentsAroundTheDevice() throws Exception {
		openMap();
		// All 16 of the stand-in's incidents lie within the 20 miles of the map centre.
		assertTrue(AppHost.idleUntil(() -> incidentMarkers() == 16, 10000));
		// markerAt matches a position within 1e-6 degrees, and get throws if no marker is there.
		map.performMarkerClick(markerAt(40.785, -73.416));
		TrafficIncidentDescriptionDialog dialog = (TrafficIncidentDescriptionDialog) dialog(d -> d instanceof TrafficIncidentDescriptionDialog);
		assertEquals("Accident on I-495 eastbound at Exit 49 (Route 110)", text(dialog, R.id.incident_short_description));
		// An incident the user did not report shows no delete button, unlike the user's own report
		// in the next test.
		assertEquals(View.GONE, dialog.findViewById(R.id.delete_button).getVisibility());
		dialog.dismiss();

		// Every map control is on screen; the time line: a later time, then Now again, each
		// scrolled under the selector.
		ViewGroup icons = (ViewGroup) main.findViewById(R.id.traffic_icons_group);
		// Every child of the traffic icons group must be inside the visible screen area.
		for (int i = 0; i < icons.getChildCount(); i++) {
			assertTrue(AppHost.visibleOnScreen(icons.getChildAt(i)));
		}
		// The second control is tapped before the time selector is used.
		AppHost.tap(icons.getChildAt(1));
		// The map fragment's parent is the Fragment_Traffic whose _currentlySelectedTimeIndex is
		// read below.
		Fragment_Traffic traffic = (Fragment_Traffic) mapFragment(main).getParentFragment();
		for (int slot : new int[] { 3, 0 }) {
			ScrollViewStopped times = (ScrollViewStopped) main.findViewById(R.id.traffic_time_selector);
			// Each slot is 75 dp wide, so the offset is slot × 75 × density pixels. At density
			// 2.0, slot 3 scrolls to 450 px and slot 0 back to 0.
			times.scrollTo((int) (slot * 75 * main.getResources().getDisplayMetrics().density), 0);
			AppHost.tap(times);
			// The condition is never true, so this is a fixed 500 ms idle that lets the selector
			// settle before the index is read.
			AppHost.idleUntil(() -> false, 500);
			assertEquals(slot, traffic._currentlySelectedTimeIndex);
		}
	}

	@Test
	public void anAccidentReportedOnMySideCanBeDeletedAfterTheRefresh() throws Exception {
		openMap();
		main.findViewById(R.id.traffic_report_incident).performClick();
		Dialog report = dialog(d -> d instanceof TrafficWarningDialog);
		report.findViewById(R.id.report_accident).performClick();
		report.findViewById(R.id.my_side_button).performClick();
		report.findViewById(R.id.OK_button).performClick();
		// Reporting an accident on the user's side adds one incident marker, so the count goes
		// from 16 to 17.
		assertTrue(AppHost.idleUntil(() -> incidentMarkers() == 17, 10000));

		main.getActionBarNEWS12().findViewById(R.id.facebook_webview_reload).performClick();
		// A fixed 3-second idle after the reload; the count must still be 17, so the report
		// survives the refresh.
		AppHost.idleUntil(() -> false, 3000);
		assertEquals(17, incidentMarkers());
		map.performMarkerClick(markerAt(LAT, LNG));
		Dialog own = dialog(d -> d instanceof TrafficIncidentDescriptionDialog);
		assertEquals("Accident reported", text(own, R.id.incident_short_description));
		assertTrue(text(own, R.id.incident_full_description).endsWith("on the reporter's side of the road."));
		// The user's own report shows the delete button, and deleting it brings the count back to
		// 16, also after a reload.
		assertEquals(View.VISIBLE, own.findViewById(R.id.delete_button).getVisibility());
		own.findViewById(R.id.delete_button).performClick();
		assertTrue(AppHost.idleUntil(() -> incidentMarkers() == 16, 10000));
		main.getActionBarNEWS12().findViewById(R.id.facebook_webview_reload).performClick();
		AppHost.idleUntil(() -> false, 3000);
		assertEquals(16, incidentMarkers());

		// A wrong traffic colour is reported as congestion, which the service keeps until it is deleted.
		main.findViewById(R.id.traffic_report_incident).performClick();
		// d != report keeps the wait from matching the first warning dialog if it is still the
		// latest one.
		Dialog colour = dialog(d -> d instanceof TrafficWarningDialog && d != report);
		colour.findViewById(R.id.report_wrong_color).performClick();
		colour.findViewById(R.id.OK_button).performClick();
		assertTrue(AppHost.idleUntil(() -> incidentMarkers() == 17, 10000));
		main.getActionBarNEWS12().findViewById(R.id.facebook_webview_reload).performClick();
		AppHost.idleUntil(() -> false, 3000);
		map.performMarkerClick(markerAt(LAT, LNG));
		// d != own likewise skips the earlier description dialog.
		Dialog congestion = dialog(d -> d instanceof TrafficIncidentDescriptionDialog && d != own);
		assertEquals("Congestion reported", text(congestion, R.id.incident_short_description));
		congestion.findViewById(R.id.delete_button).performClick();
		assertTrue(AppHost.idleUntil(() -> incidentMarkers() == 16, 10000));
	}

	@Test
	public void aGasStationNearTheCentreShowsItsPrices() throws Exception {
		openMap();
		// Ten of the stand-in's stations lie within the 2 miles of the map centre.
		assertTrue(AppHost.idleUntil(() -> map.getMarkers().stream().filter(m -> m.getTitle() != null && !m.getTitle().contains("_")).count() == 10, 10000));
		map.performMarkerClick(markerAt(40.7520, -73.4150));
		// The info window click opens the next activity, which AppHost.next waits up to 5 seconds
		// for.
		map.performInfoWindowClick();
		Activity gas = AppHost.next(5000);
		assertTrue(gas instanceof TrafficGasStationListActivity);
		assertEquals("Mobil", text(gas, R.id.gas_station_name));
		assertEquals("700 Broadhollow Rd, Farmingdale, 11735", text(gas, R.id.gas_station_address));
		LinearLayout prices = (LinearLayout) gas.findViewById(R.id.gas_station_prices);
		assertEquals(4, prices.getChildCount());
		// The first price row's product, price and update text are joined with spaces into one
		// string to compare.
		assertEquals("Regular 3.459 1 hour(s) ago", text(prices.getChildAt(0), R.id.gas_product) + " "
				+ text(prices.getChildAt(0), R.id.gas_price) + " " + text(prices.getChildAt(0), R.id.gas_updated));
	}

	/**
	 * Must run first in each test, since incidentMarkers and markerAt read the map field.
	 */
	private void openMap() throws Exception {
		main = openTrafficMap();
		map = mapFragment(main).getMap();
	}

	/** The traffic program from its launcher through login to its map, the device near Route 110 in Melville. */
	public static MainActivity openTrafficMap() throws Exception {
		AppHost.useFeedServer();
		Application app = RuntimeEnvironment.getApplication();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// The GPS provider is enabled before the fix is simulated, so the fix is delivered on an
		// enabled provider.
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(LAT);
		here.setLongitude(LNG);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).simulateLocation(here);
		MainActivity main = (MainActivity) AppHost.startAndLogIn(Traffic_SplashActivity.class, "user@example.com", "secret1");
		// The start screen waits for the answer to the location permission request.
		assertTrue(AppHost.idleUntil(() -> shadowOf(main).getLastRequestedPermission() != null, 20000));
		// The permission is granted in the shadow application first, then the result is delivered
		// to the activity directly, as the system would after the user answers.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		main.onRequestPermissionsResult(34, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		assertTrue(AppHost.idleUntil(() -> mapFragment(main) != null && mapFragment(main).getMap() != null, 10000));
		GoogleMap map = mapFragment(main).getMap();
		// The map counts as ready once it has any marker.
		assertTrue(AppHost.idleUntil(() -> map.getMarkers().size() > 0, 20000));
		return main;
	}

	/**
	 * Scans the support fragments for the Fragment_Traffic and returns its child fragment tagged
	 * "mapFrag". It returns null while no traffic fragment exists, which the wait in
	 * openTrafficMap relies on.
	 */
	private static TouchableMapFragment mapFragment(MainActivity main) {
		for (Fragment f : main.getSupportFragmentManager().getFragments()) {
			if (f instanceof Fragment_Traffic) {
				return (TouchableMapFragment) f.getChildFragmentManager().findFragmentByTag("mapFrag");
			}
		}
		return null;
	}

	/** Incident pins carry no title; gas stations and cameras do. */
	private long incidentMarkers() {
		// Only untitled markers that are also visible are counted, so hidden incident markers do
		// not count.
		return map.getMarkers().stream().filter(m -> m.getTitle() == null && m.isVisible()).count();
	}

	/**
	 * Returns the first marker within 1e-6 degrees of both coordinates; get throws
	 * NoSuchElementException when none matches.
	 */
	private Marker markerAt(double lat, double lng) {
		return map.getMarkers().stream().filter(m -> Math.abs(m.getPosition().latitude - lat) < 1e-6
				&& Math.abs(m.getPosition().longitude - lng) < 1e-6).findFirst().get();
	}

	/**
	 * Waits up to 5 seconds for the latest dialog to match the given kind and be showing, asserts
	 * that the wait succeeded, then returns that dialog.
	 */
	private static Dialog dialog(Predicate<Dialog> kind) {
		assertTrue(AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() != null && kind.test(ShadowDialog.getLatestDialog())
				&& ShadowDialog.getLatestDialog().isShowing(), 5000));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Looks up the view through an Activity, a Dialog or a View, depending on the parent's type,
	 * and returns its text. Any other parent type fails on the cast to View.
	 */
	private static String text(Object parent, int id) {
		View view = parent instanceof Activity ? ((Activity) parent).findViewById(id)
				: parent instanceof Dialog ? ((Dialog) parent).findViewById(id) : ((View) parent).findViewById(id);
		return ((TextView) view).getText().toString();
	}
}
