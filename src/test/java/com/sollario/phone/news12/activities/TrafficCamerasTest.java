/*
 * Drives the traffic camera list opened from the traffic map. tap walks the list level by level by
 * row label, names reads the camera names once cameras are shown, and openCameras reopens the list
 * so that saved state can be checked. The tests cover a road's cameras and one camera's image, a
 * region without cameras, and a favourites order that must survive reopening. Each list activity
 * is obtained through AppHost.next, so after finish a fresh openCameras call is needed.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.mobeta.android.dslv.DragSortListView;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12TrafficApplication;
import com.sollario.phone.news12.fragments.TrafficMapTest;
import com.sollario.photos.CustomGalleryView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(application = News12TrafficApplication.class)
public class TrafficCamerasTest {

	@Test
	public void aRoadsCameraOpensWithItsImage() throws Exception {
		Activity cams = openCameras(TrafficMapTest.openTrafficMap());
		tap(cams, "Select a Location");
		tap(cams, "Long Island");
		tap(cams, "Long Island Expressway");
		// Cameras appear in list order, joined with ", ".
		assertEquals("lie_exit40, lie_exit57", names(cams));
		tap(cams, "lie_exit57");
		assertTrue(AppHost.idleUntil(() -> cams.findViewById(R.id.traffic_camview_name) != null, 5000));
		assertEquals("lie_exit57", text(cams, R.id.traffic_camview_name));
		CustomGalleryView image = (CustomGalleryView) cams.findViewById(R.id.traffic_camview_camview);
		// Robolectric leaves the window's visibility GONE; the window manager would tell it that it is shown.
		ReflectionHelpers.callInstanceMethod(cams.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
		// The gallery must switch to its second child, and that ImageView must then hold a
		// drawable.
		assertTrue(AppHost.idleUntil(() -> image.getDisplayedChild() == 1, 10000));
		assertNotNull(((ImageView) image.getChildAt(1)).getDrawable());
	}

	@Test
	public void eachRegionListsItsRoadsAndOneWithNoCamerasNone() throws Exception {
		MainActivity main = TrafficMapTest.openTrafficMap();
		Activity connecticut = openCameras(main);
		tap(connecticut, "Select a Location");
		tap(connecticut, "Connecticut");
		tap(connecticut, "I-95");
		assertEquals("i95_newhaven", names(connecticut));
		// Finishing and reopening makes the second check start from a fresh list at its top level.
		connecticut.finish();
		Activity cams = openCameras(main);
		tap(cams, "Select a Location");
		tap(cams, "Brooklyn");
		assertTrue(AppHost.idleUntil(() -> "Brooklyn".equals(text(cams, R.id.traffic_cam_list_title)), 10000));
		// The list wraps its adapter for header and footer views, so the wrapped adapter's count
		// is the number of cameras, which must be zero for Brooklyn.
		assertEquals(0, ((HeaderViewListAdapter) rows(cams).getAdapter()).getWrappedAdapter().getCount());
	}

	@Test
	public void myCamerasKeepTheirNewOrder() throws Exception {
		MainActivity main = TrafficMapTest.openTrafficMap();
		Activity cams = openCameras(main);
		tap(cams, "Select a Location");
		tap(cams, "Long Island");
		tap(cams, "Long Island Expressway");
		// Called only to wait until the camera rows are loaded before they are built below.
		names(cams);
		ListView road = rows(cams);
		for (int i = 0; i < 2; i++) {
			// Each row is built straight from the adapter and its favourite button clicked, so no
			// layout is needed; rows 0 and 1 are the road's two cameras.
			road.getAdapter().getView(i, null, road).findViewById(R.id.traffic_camitem_favBtn).performClick();
			// The condition is never true, so this idles for the whole limit and lets each click's
			// work finish before the next.
			AppHost.idleUntil(() -> false, 500);
		}
		cams.finish();
		cams = openCameras(main);
		tap(cams, "My Cameras");
		assertEquals("lie_exit40, lie_exit57", names(cams));
		((DragSortListView) rows(cams)).moveItem(1, 0);
		AppHost.idleUntil(() -> false, 500);
		cams.finish();
		cams = openCameras(main);
		tap(cams, "My Cameras");
		assertEquals("lie_exit57, lie_exit40", names(cams));
	}

	/** The traffic map's cameras button opens the camera list. */
	private static Activity openCameras(MainActivity main) throws Exception {
		AppHost.tap(main.findViewById(R.id.traffic_cameras_button));
		Activity cams = AppHost.next(5000);
		assertTrue(cams instanceof TrafficCameraListActivity);
		return cams;
	}

	private static ListView rows(Activity cams) {
		return (ListView) cams.findViewById(R.id.traffic_cam_list_options);
	}

	/** Taps the row showing label once the list holding it is on screen. */
	private static void tap(Activity cams, String label) {
		// A one-element array lets the lambda report the found position.
		final int[] at = { -1 };
		// Polls because the list and its contents change asynchronously after each tap. If the
		// label never appears, the assert fails with the label as its message.
		assertTrue(label, AppHost.idleUntil(() -> rows(cams) != null && (at[0] = position(rows(cams).getAdapter(), label)) >= 0, 10000));
		ListView list = rows(cams);
		// The row view is built from the adapter and passed in, so the click handler receives a
		// view as it would from a real tap.
		list.performItemClick(list.getAdapter().getView(at[0], null, list), at[0], 0);
	}

	private static int position(ListAdapter adapter, String label) {
		// A null adapter ends the loop at once and returns -1, so tap keeps polling.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			// Camera items are matched by their name; any other item is compared with the label
			// directly.
			if (label.equals(item instanceof CO_TrafficCam ? ((CO_TrafficCam) item).name : item)) {
				return i;
			}
		}
		return -1;
	}

	/** The names in the camera list once one is on screen. */
	private static String names(Activity cams) {
		// Waits until the first row is a camera, so a list that still shows locations or roads is
		// not read.
		assertTrue(AppHost.idleUntil(() -> rows(cams) != null && rows(cams).getAdapter() != null
				&& rows(cams).getAdapter().getItem(0) instanceof CO_TrafficCam, 10000));
		StringBuilder names = new StringBuilder();
		ListAdapter adapter = rows(cams).getAdapter();
		// Stops at the first item that is not a camera. For example, two cameras a and b followed
		// by another item give "a, b".
		for (int i = 0; i < adapter.getCount() && adapter.getItem(i) instanceof CO_TrafficCam; i++) {
			names.append(i == 0 ? "" : ", ").append(((CO_TrafficCam) adapter.getItem(i)).name);
		}
		return names.toString();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}
}
