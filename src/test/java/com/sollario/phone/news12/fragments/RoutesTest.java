/*
 * Tests the traffic routes screen reached from the drawer's "traffic" entry. openRoutes grants
 * location and feeds in a GPS fix, logs in, and opens the routes list, whose first two groups are
 * Home and Work. Places are set on Activity_AddPlace: setPlaceAddress types an address, takes the
 * first did-you-mean choice, saves, and passes the result back to MainActivity. The tests check
 * route times, reordering places in the edit list, reading saved places back, an address with no
 * match, an empty save, and picking a contact in the share view.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.mobeta.android.dslv.DragSortListView;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.activities.Activity_AddPlace;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.dialogs.Dialog_Address_DidYouMean;
import com.sollario.phone.news12.traffic.RouteAddress;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RoutesTest {

	@Test
	public void homeAndWorkByAddressShowTheirRoutes() throws Exception {
		MainActivity main = openRoutes();
		ExpandableListView places = (ExpandableListView) main.findViewById(R.id.routeslist);
		// Only Home and Work exist before any place of the user's own is added.
		assertEquals(2, places.getExpandableListAdapter().getGroupCount());

		// tapPlace opens a group's place screen through that group's first child row.
		setPlaceAddress(main, tapPlace(places, 0), "Hicksville Station");
		setPlaceAddress(main, tapPlace(places, 1), "Penn Station");

		// The wait is not asserted; the assertNotNull and the pattern check below catch a route
		// that never loads.
		AppHost.idleUntil(() -> main.findViewById(R.id.traffic_route_duration) != null && ((TextView) main.findViewById(R.id.traffic_route_duration)).length() > 0, 10000);
		TextView duration = (TextView) main.findViewById(R.id.traffic_route_duration);
		assertNotNull(duration);
		// The time must be two digits, a colon and two digits, for example 01:05.
		assertTrue(duration.getText().toString().matches("\\d\\d:\\d\\d"));
		assertTrue(((TextView) main.findViewById(R.id.traffic_route_route)).getText().toString().startsWith("Main route"));

		// Two places of the user's own: a drag in Edit swaps them, each keeping its travel time.
		for (String address : new String[] { "JFK International Airport", "Mineola Station" }) {
			// Each added place opens a new Activity_AddPlace, which AppHost.next returns.
			main.findViewById(R.id.traffic_addplacebtn).performClick();
			setPlaceAddress(main, (Activity_AddPlace) AppHost.next(5000), address);
		}
		// Added places follow Home and Work, at groups 2 and 3.
		AppHost.idleUntil(() -> duration(places, 2).length() > 0 && duration(places, 3).length() > 0, 10000);
		String airport = duration(places, 2), station = duration(places, 3);
		// The two times must differ, or the swap check below would pass even if nothing moved.
		assertNotEquals(airport, station);
		// The right action-bar button opens the edit drag list, and a second tap closes it.
		AppHost.tap(main.getActionBarNEWS12().findViewById(R.id.rightbutton));
		AppHost.idleUntil(() -> main.findViewById(R.id.traffic_editroute_draglist) != null, 5000);
		((DragSortListView) main.findViewById(R.id.traffic_editroute_draglist)).moveItem(0, 1);
		AppHost.tap(main.getActionBarNEWS12().findViewById(R.id.rightbutton));
		assertEquals("Mineola Station", ((RouteAddress) places.getExpandableListAdapter().getGroup(2)).address.getFeatureName());
		// Each travel time moves with its place, so the two times swap as well.
		assertEquals(station, duration(places, 2));
		assertEquals(airport, duration(places, 3));

		// A new traffic screen reads the saved places back.
		openTrafficRoutes(main);
		ExpandableListView kept = (ExpandableListView) main.findViewById(R.id.routeslist);
		assertEquals("Hicksville Station", ((RouteAddress) kept.getExpandableListAdapter().getGroup(0)).address.getFeatureName());
		assertEquals("Penn Station", ((RouteAddress) kept.getExpandableListAdapter().getGroup(1)).address.getFeatureName());

		// Edit keeps Home and Work on screen, each opening its place.
		AppHost.tap(main.getActionBarNEWS12().findViewById(R.id.rightbutton));
		// In edit mode the Work row's address box opens that place's screen, which receives the
		// current address in the existingAddress extra.
		AppHost.tap(main.findViewById(R.id.traffic_editroute_work).findViewById(R.id.address_box));
		assertEquals("Penn Station", ((RouteAddress) AppHost.next(5000).getIntent().getParcelableExtra("existingAddress")).address.getFeatureName());
	}

	@Test
	public void addressWithNoMatchFindsNothingToSave() throws Exception {
		MainActivity main = openRoutes();
		main.findViewById(R.id.traffic_addplacebtn).performClick();
		Activity_AddPlace add = (Activity_AddPlace) AppHost.next(5000);
		add.findViewById(R.id.traffic_addroute_address).performClick();
		((EditText) add.findViewById(R.id.traffic_addroute_input)).setText("Atlantis Boulevard");
		add.findViewById(R.id.rightbutton).performClick();
		// The test waits until the latest dialog has closed, then checks that no did-you-mean list
		// replaced it.
		AppHost.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing(), 5000);
		assertFalse(ShadowDialog.getLatestDialog() instanceof Dialog_Address_DidYouMean);

		add.findViewById(R.id.leftbutton).performClick();
		add.findViewById(R.id.rightbutton).performClick();
		AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
		// The alert text is compared with the string resource, so the test follows any change to
		// its wording, and the screen stays open.
		assertEquals(main.getString(R.string.traffic_address_nothinginputted), shadowOf(alert).getMessage().toString());
		assertFalse(add.isFinishing());
	}

	@Test
	public void aContactPickedInTheShareViewOpenedFromARouteLeavesItOpen() throws Exception {
		AppHost.useFeedServer();
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		// READ_CONTACTS is granted so the contacts picker is allowed to query.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
		// The extra openinrix set to true opens the share view; the activity is built directly
		// with Robolectric, not through the app's navigation.
		Activity_AddPlace share = Robolectric.buildActivity(Activity_AddPlace.class, new Intent(main, Activity_AddPlace.class).putExtra("openinrix", true)).setup().get();
		// The RoboCursor serves one contact row, a name and a formatted postal address, for
		// queries on StructuredPostal.CONTENT_URI.
		RoboCursor contacts = new RoboCursor();
		contacts.setColumnNames(Arrays.asList(StructuredPostal.DISPLAY_NAME, StructuredPostal.FORMATTED_ADDRESS));
		contacts.setResults(new Object[][] { { "Ann", "Hicksville Station" } });
		shadowOf(share.getContentResolver()).setCursor(StructuredPostal.CONTENT_URI, contacts);
		share.findViewById(R.id.traffic_addroute_inrix_fromcontacts).performClick();
		// The first child of the chooser dialog's content view is the list of contacts.
		ViewGroup chooser = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		((ListView) chooser.getChildAt(0)).performItemClick(null, 0, 0);
		// After the pick the flipper shows its child 2, and the activity stays open instead of
		// finishing.
		assertEquals(2, ((ViewFlipper) share.findViewById(R.id.traffic_addroute_viewflipper)).getDisplayedChild());
		assertFalse(share.isFinishing());
	}

	/** Logs in at a known position with location allowed, then opens traffic from the drawer and its routes. */
	private static MainActivity openRoutes() throws Exception {
		AppHost.useFeedServer();
		// Location is granted and GPS is enabled before login, so that a fix is already in place
		// when the traffic screen asks for it.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(40.7146);
		here.setLongitude(-73.6004);
		// The fix carries fixed coordinates and the current time.
		here.setTime(System.currentTimeMillis());
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(locations).simulateLocation(here);

		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		openTrafficRoutes(main);
		return main;
	}

	private static void openTrafficRoutes(final MainActivity main) {
		AppHost.openDrawerItem(main, item -> "traffic".equals(item._type));
		// The permission result is delivered by hand with request code 34, as if the user had
		// granted it; Robolectric shows no system dialog.
		main.onRequestPermissionsResult(34, new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, new int[] { PackageManager.PERMISSION_GRANTED });
		// The routes button is tapped only once it exists and is visible on screen.
		AppHost.idleUntil(() -> main.findViewById(R.id.traffic_routes_button) != null && AppHost.visibleOnScreen(main.findViewById(R.id.traffic_routes_button)), 10000);
		AppHost.tap(main.findViewById(R.id.traffic_routes_button));
		// More than one child means at least one group row and a further row have been laid out.
		AppHost.idleUntil(() -> main.findViewById(R.id.routeslist) != null && ((ExpandableListView) main.findViewById(R.id.routeslist)).getChildCount() > 1, 10000);
	}

	private static Activity_AddPlace tapPlace(ExpandableListView places, int place) throws Exception {
		// The group index becomes a packed position for its first child, then a flat position that
		// counts every visible group and child row. Subtracting getFirstVisiblePosition turns that
		// into the on-screen child index performItemClick needs.
		int flat = places.getFlatListPosition(ExpandableListView.getPackedPositionForChild(place, 0));
		places.performItemClick(places.getChildAt(flat - places.getFirstVisiblePosition()), flat, 0);
		return (Activity_AddPlace) AppHost.next(5000);
	}

	/** The travel time shown under the place's first route. */
	private static String duration(ExpandableListView places, int place) {
		// The child view is built fresh from the adapter with no view to reuse, so it reflects the
		// current data even off screen; a row with no duration view gives "".
		View route = places.getExpandableListAdapter().getChildView(place, 0, false, null, places);
		TextView time = (TextView) route.findViewById(R.id.traffic_route_duration);
		return time == null ? "" : time.getText().toString();
	}

	/** On the place's screen, enters the address, takes the first answer and saves. */
	private static void setPlaceAddress(MainActivity main, Activity_AddPlace add, String address) throws Exception {
		add.findViewById(R.id.traffic_addroute_address).performClick();
		((EditText) add.findViewById(R.id.traffic_addroute_input)).setText(address);
		add.findViewById(R.id.rightbutton).performClick();
		// The did-you-mean dialog shows up after the first save, and its choices are the first
		// child of its content view.
		AppHost.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof Dialog_Address_DidYouMean, 5000);
		Dialog choices = ShadowDialog.getLatestDialog();
		ListView list = (ListView) ((ViewGroup) choices.findViewById(android.R.id.content)).getChildAt(0);
		assertNotNull(list);
		list.performItemClick(null, 0, 0);
		// A second save after the choice finishes the place screen.
		add.findViewById(R.id.rightbutton).performClick();
		assertTrue(add.isFinishing());
		// The place screen's result is fed back to main, and a short wait lets main apply it
		// before the next step.
		AppHost.returnResult(main, add);
		AppHost.idleUntil(() -> false, 500);
	}
}
