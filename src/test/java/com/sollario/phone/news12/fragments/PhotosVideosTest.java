/*
 * Walks from the drawer's Photos & Video entry to the media grid, opens the album in the grid's
 * second cell in ImageGalleryV2, and checks the gallery's title, counter and caption as its pager
 * moves between pictures. It then registers one app for plain-text ACTION_SEND with Robolectric's
 * package manager. Finally it checks that the gallery's share button offers exactly that one
 * choice.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.photos.CustomViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;


@RunWith(RobolectricTestRunner.class)
public class PhotosVideosTest {

	@Test
	public void mediaFrontOpensAnAlbumInTheGallery() throws Exception {
		AppHost.useFeedServer();
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		// The drawer entry is found by its title rather than by position.
		clickDrawerItem(main, "Photos & Video");
		assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.photo_video_grid) != null, 20000));
		final GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.photo_video_grid)).getRefreshableView();
		// Grid cells exist only once the adapter has its data and layout has run.
		assertTrue(AppHost.idleUntil(() -> grid.getChildCount() > 0, 5000));

		LinearLayout tabs = (LinearLayout) main.findViewById(R.id.facebook_tablist);
		// The tabs are found by their Integer tags 0 and 1, not by child index.
		assertEquals("Photos", ((TextView) tabs.findViewWithTag(0)).getText().toString());
		assertEquals("Video", ((TextView) tabs.findViewWithTag(1)).getText().toString());
		assertEquals(5, grid.getAdapter().getCount());
		// Child 1 is the second cell; child index equals adapter position only while the grid is
		// scrolled to the top.
		View album = grid.getChildAt(1);
		assertEquals("Water main repairs in photos", ((TextView) album.findViewById(R.id.photos_videos_grid_item_text)).getText().toString());

		album.performClick();
		// Clicking the album starts the gallery, which AppHost.next hands back within 20 s.
		ImageGalleryV2 gallery = (ImageGalleryV2) AppHost.next(20000);
		assertEquals("Water main repairs in photos", text(gallery, R.id.gal_title));
		// The counter reads the picture's position plus one over the album's size: page 0 of four
		// pictures gives "1 of 4".
		assertEquals("1 of 4", text(gallery, R.id.gal_num));
		assertEquals("Water covers Main Street early Monday.", text(gallery, R.id.gal_txt));
		// Gallery pages are tagged with their picture link, so page 0 is found through
		// pictureLinks.get(0); the wait ends when that page's progress bar is GONE.
		final View firstPage = gallery.findViewById(R.id.imageGallery_viewPager).findViewWithTag(gallery.pictureLinks.get(0));
		assertTrue(AppHost.idleUntil(() -> firstPage.findViewById(R.id.imageGalleryProgressBar).getVisibility() == View.GONE, 10000));

		CustomViewPager pager = (CustomViewPager) gallery.findViewById(R.id.imageGallery_viewPager);
		// The counter and caption are checked right after setCurrentItem, with no wait in between.
		pager.setCurrentItem(1);
		assertEquals("2 of 4", text(gallery, R.id.gal_num));
		assertEquals("Workers dig down to the broken main.", text(gallery, R.id.gal_txt));
		// Going back to page 0 shows "1 of 4" again, so the counter follows the page rather than
		// counting moves.
		pager.setCurrentItem(0);
		assertEquals("1 of 4", text(gallery, R.id.gal_num));

		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain");
		// A ResolveInfo with a package, class name and label is enough for Robolectric to report
		// one handler for the text/plain send intent.
		ResolveInfo messages = new ResolveInfo();
		messages.activityInfo = new ActivityInfo();
		messages.activityInfo.packageName = "com.example.messages";
		messages.activityInfo.name = "com.example.messages.Compose";
		messages.nonLocalizedLabel = "Messages";
		shadowOf(gallery.getPackageManager()).addResolveInfoForIntent(send, messages);
		gallery.findViewById(R.id.galShrBtn2).performClick();
		// The share dialog lists one row per resolved app; only the app registered above exists,
		// so the count is 1.
		AlertDialog share = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(1, share.getListView().getAdapter().getCount());
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void clickDrawerItem(MainActivity main, String title) {
		// The drawer item is matched with equals on its _title, so the title must match exactly,
		// including case.
		AppHost.openDrawerItem(main, item -> item._title.equals(title));
	}
}
