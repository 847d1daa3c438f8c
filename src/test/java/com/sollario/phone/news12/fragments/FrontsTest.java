/*
 * Checks the section fronts shown as a ViewPager of pull-to-refresh lists, against a data
 * directory from AppHost.useFeedServerOnDataCopy that tests edit or delete files in. start logs in
 * and waits until the pager has an adapter and the page on screen has titles. titles rebuilds
 * every row of that page from its adapter and collects the text of five known title views. pull
 * fires the list's own refresh listener through reflection. The tests cover swiping and drawer
 * navigation, a refresh after a front's JSON is rewritten, and a front whose file is missing.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.SplashActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class FrontsTest {

	/**
	 * Root directory of the copied feed data, set again before each test; paths such as
	 * longisland/sections/top-stories.json are resolved under it.
	 */
	private File mData;

	@Before
	public void copyData() throws Exception {
		mData = AppHost.useFeedServerOnDataCopy();
	}

	@Test
	public void frontsAreListedAndSwiped() throws Exception {
		MainActivity main = start();
		ViewPager pager = pager(main);
		// Five fronts in the pager, and the first title of the page on screen is the top story.
		assertEquals(5, pager.getAdapter().getCount());
		assertEquals("Water main break closes Main Street in Huntington", titles(main).get(0));
		// with no ad fill the banner slot after the fifth headline takes no room
		ListView list = AppHost.frontPage(main).getRefreshableView();
		// a video's row shows its title beside the thumbnail that carries its length
		ArrayList<View> video = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches views whose text equals the video title; the first match
		// must be laid out on screen.
		list.findViewsWithText(video, "Crews work overnight on the Main Street water main", View.FIND_VIEWS_WITH_TEXT);
		assertTrue(AppHost.visibleOnScreen(video.get(0)));
		// The row at adapter position 8 is built straight from the adapter, so it can be inspected
		// whether or not the list has laid it out.
		View adRow = list.getAdapter().getView(8, null, list);
		// The condition never holds, so this is a plain wait that gives the ad request time to
		// finish or fail.
		AppHost.idleUntil(() -> false, 1000);
		// Measured at an exact 320 px width and unbounded height, so getMeasuredHeight gives the
		// row's natural height; under 5 px counts as taking no room.
		adRow.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		assertTrue(adRow.findViewById(R.id.cube_adview_container) != null && adRow.getMeasuredHeight() < 5);
		pager.setCurrentItem(1);
		// Swiping to page 1 loads another front; the wait ends on one of its titles, and the full
		// list is then compared in order.
		AppHost.idleUntil(() -> titles(main).contains("Library expands weekend hours"), 3000);
		assertEquals(Arrays.asList("Town board approves new beach parking rules", "Library expands weekend hours", "Volunteer firefighters hold open house",
				"Ferry test run ahead of weekend service", "Farmers market returns to the village green"), titles(main));

		// News > Health: a single section
		ListView drawer = (ListView) main.findViewById(R.id.navi_left_side);
		// click builds the row view from the adapter and passes that row's id, as a real tap on
		// the row would.
		click(drawer, 1);
		click((ListView) main.findViewById(R.id.navi_right_side), 2);
		assertTrue(AppHost.idleUntil(() -> titles(main).contains("Flu clinics open across the county"), 5000));
		// Storm Watch: a special project
		click(drawer, 5);
		assertTrue(AppHost.idleUntil(() -> titles(main).contains("Special Report"), 5000));
		// Sponsored: the advertiser page, its header over every advert
		click(drawer, 3);
		assertTrue(AppHost.idleUntil(() -> titles(main).contains("Sponsored"), 5000));
		// The list must be exactly these three titles, in this order, with the header first.
		assertEquals(Arrays.asList("Sponsored", "Summer concert series returns to the park", "Plan your visit to the summer concerts"), titles(main));
	}

	@Test
	public void pullToRefreshPicksUpAChangedFront() throws Exception {
		MainActivity main = start();
		// The front's cached file on disk is rewritten, so the next load serves a front that
		// differs from the one first shown.
		File front = new File(mData, "longisland/sections/top-stories.json");
		// String.replace rewrites every occurrence of "a1", to "a12",; the file is read and
		// written back as UTF-8, in place.
		Files.write(front.toPath(), new String(Files.readAllBytes(front.toPath()), "UTF-8").replace("\"a1\",", "\"a12\",").getBytes("UTF-8"));
		pull(AppHost.frontPage(main));
		// The refresh has ended once the list leaves its refreshing state; after that the front
		// starts with a different story and holds eight titles.
		assertTrue(AppHost.idleUntil(() -> !AppHost.frontPage(main).isRefreshing(), 10000));
		assertEquals("Flu clinics open across the county", titles(main).get(0));
		assertEquals(8, titles(main).size());
	}

	@Test
	public void aFailedFrontShowsAnEmptyPlaceholder() throws Exception {
		// Deleting this file before start makes one front fail to load while the others still
		// load.
		new File(mData, "longisland/sections/local.json").delete();
		MainActivity main = start();
		ViewPager pager = pager(main);
		// The pager still has five pages; page 1 shows no titles, and page 2 loads normally.
		assertEquals(5, pager.getAdapter().getCount());
		pager.setCurrentItem(1);
		AppHost.idleUntil(() -> false, 1500);
		assertEquals(0, titles(main).size());
		pager.setCurrentItem(2);
		AppHost.idleUntil(() -> false, 1500);
		assertEquals("County legislature debates budget plan", titles(main).get(0));
	}

	private static MainActivity start() throws Exception {
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		// The wait is not asserted; callers depend on their later assertions to catch a start that
		// never becomes ready.
		AppHost.idleUntil(() -> pager(main) != null && pager(main).getAdapter() != null && !titles(main).isEmpty(), 10000);
		return main;
	}


	/** What the list does when a finger pulls it past its header and lets go: calls its refresh listener. */
	@SuppressWarnings("unchecked")
	private static void pull(PullToRefreshListView list) throws Exception {
		// PullToRefreshBase keeps the listener that the fragment registered in the private field
		// mOnRefreshListener, read here through reflection.
		java.lang.reflect.Field f = com.handmark.pulltorefresh.library.PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		// Marks the list as refreshing, as a real pull would, so the later wait on isRefreshing
		// has a state to leave.
		list.setRefreshing(false);
		((com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener<ListView>) f.get(list)).onRefresh(list);
	}

	private static void click(ListView list, int position) {
		// Passing the adapter-built row and the adapter's id gives listeners the same view,
		// position and id as a real tap.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
	}

	private static ViewPager pager(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.section_front_viewpager);
	}

	/** Row titles of the page on screen. */
	private static List<String> titles(MainActivity main) {
		List<String> out = new ArrayList<String>();
		// Any step may be null while the page is still being built; the method then returns an
		// empty list, which start's wait treats as not ready.
		PullToRefreshListView page = AppHost.frontPage(main);
		ListView list = page == null ? null : page.getRefreshableView();
		ListAdapter a = list == null ? null : list.getAdapter();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			// Rows are built fresh from the adapter, so rows off screen are counted too.
			View row = a.getView(i, null, list);
			// These are the title views of the different row layouts; each non-empty one adds an
			// entry, so a single row can add more than one title.
			for (int id : new int[] { R.id.section_front_item_title, R.id.special_minortitle, R.id.feature_description, R.id.specialadvertheader_title, R.id.specialadvert_description }) {
				TextView t = (TextView) row.findViewById(id);
				if (t != null && t.getText().length() > 0) {
					out.add(t.getText().toString());
				}
			}
		}
		return out;
	}
}
