/*
 * Drives the scores screen end to end under Robolectric. After logging in, it picks a row in the
 * left navigation list and then one in the right, and waits for a ViewFlipper of day pages. On the
 * first page, the expandable list must group games under sport headers and show each game's team,
 * status and a loaded icon bitmap. Tapping the yesterday control must flip to the second page,
 * whose game shows a final status. Each day page is a LinearLayout whose second child is that
 * day's ExpandableListView.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.activities.LoginTest;
import com.sollario.phone.news12.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoresTest {

	@Test
	public void scoresListGamesBySportAndTabsSwitchDays() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		((ListView) main.findViewById(R.id.navi_left_side)).performItemClick(null, 2, 0);
		((ListView) main.findViewById(R.id.navi_right_side)).performItemClick(null, 1, 0);

		// The flipper only exists after the two navigation clicks have taken effect, so the test
		// polls for it for up to 10 seconds instead of looking it up at once.
		assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.scores_flipper) != null, 10000));
		ViewFlipper days = (ViewFlipper) main.findViewById(R.id.scores_flipper);
		ExpandableListView today = (ExpandableListView) ((LinearLayout) days.getChildAt(0)).getChildAt(1);
		// The poll needs an adapter and more than one child, because child 0 is the sport header
		// row and child 1 is the first game row read below.
		assertTrue(AppHost.idleUntil(() -> today.getExpandableListAdapter() != null && today.getChildCount() > 1, 20000));
		assertEquals(2, today.getExpandableListAdapter().getGroupCount());
		assertEquals("football", ((TextView) today.getChildAt(0).findViewById(R.id.scores_header_text)).getText().toString());
		View game = today.getChildAt(1);
		assertEquals("Jets", ((TextView) game.findViewById(R.id.score_hometeam)).getText().toString());
		assertEquals("2nd Qtr", ((TextView) game.findViewById(R.id.score_status)).getText().toString());
		// Casting to BitmapDrawable and reading getBitmap shows that an image was actually loaded
		// into the view, not only that the ImageView exists.
		assertNotNull(((BitmapDrawable) ((ImageView) game.findViewById(R.id.score_homeicon)).getDrawable()).getBitmap());

		main.findViewById(R.id.scores_yesterday).performClick();
		// The displayed child is checked straight after the click, so the test expects the flip to
		// happen inside performClick.
		assertEquals(1, days.getDisplayedChild());
		ExpandableListView yesterday = (ExpandableListView) ((LinearLayout) days.getChildAt(1)).getChildAt(1);
		AppHost.idleUntil(() -> yesterday.getChildCount() > 1, 5000);
		// As on today's page, row 1 is the first game under the sport header.
		assertEquals("Final", ((TextView) yesterday.getChildAt(1).findViewById(R.id.score_status)).getText().toString());
	}
}
