/*
 * Tests two alert flows after a full login through AppHost against the local feed server. The
 * first waits for a breaking-news line on the main screen, taps a closings entry and checks the
 * page its web view loads. It then opens the alerts screen from the drawer and flips the switch
 * for one push tag. The second puts an article into the app's followed list, unfollows it on the
 * alerts screen and checks both the list on screen and the list saved to a file. find and
 * tagSwitch search the view tree depth first and return the first match.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;
import android.widget.TextView;

import com.sentinelbd.news12.R;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.StaticUtils;
import com.urbanairship.UAirship;

import java.io.ObjectInputStream;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {

	@Test
	public void breakingNewsShowsAndAlertTypeChangesPushTags() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		final View screen = main.getWindow().getDecorView();
		// find matches only a shown TextView with exactly this text, so this waits up to twenty
		// seconds for the headline to appear.
		assertTrue(AppHost.idleUntil(() -> find(screen, "Water main break closes Main Street in Huntington") != null, 20000));
		find(screen, "School closings").performClick();
		// The click only asks for an activity; AppHost.next starts it as the host would.
		Activity closings = AppHost.next(5000);
		assertEquals("http://longisland.newsfeed.example/pages/closings.html",
				shadowOf((WebView) closings.findViewById(R.id.alert_view)).getLastLoadedUrl());

		AlertsActivity alerts = (AlertsActivity) openDrawerItem(main, "alerts");
		final View page = alerts.getWindow().getDecorView();
		// The switches appear once the alerts list is built, so an early lookup can still return
		// null.
		AppHost.idleUntil(() -> tagSwitch(page, "breakingnews_longisland") != null, 5000);
		Switch breaking = tagSwitch(page, "breakingnews_longisland");
		// The switch starts on, so the first click drops the tag and the second adds it back. No
		// looper run comes between a click and its check, so the tag change has to happen inside
		// the click.
		breaking.performClick();
		assertFalse(UAirship.shared().getPushManager().getTags().contains("breakingnews_longisland"));
		breaking.performClick();
		assertTrue(UAirship.shared().getPushManager().getTags().contains("breakingnews_longisland"));
	}

	@Test
	public void followedArticleIsListedAndUnfollowed() throws Exception {
		AppHost.useFeedServer();
		Context context = RuntimeEnvironment.getApplication();
		// The file the followed list is saved in, named from StaticUtils.FOLLOWEDARTICLES and the
		// preference name; it is read back at the end to check what was saved.
		String file = StaticUtils.FOLLOWEDARTICLES + "_" + context.getString(R.string.shared_pref_name) + ":1001.bodge";
		CO_HeadlinesItem article = new CO_HeadlinesItem();
		article.title = "Water main break closes Main Street in Huntington";
		article.link = "http://longisland.feeds.example/iosfeeds/?view=story&id=a1";
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		// No screen of the code follows an article: it goes into the followed list the app keeps.
		((News12Application) main.getApplication()).mFollowedItems.add(article);

		AlertsActivity alerts = (AlertsActivity) openDrawerItem(main, "alerts");
		alerts.findViewById(R.id.alerts_frag_following_radio).performClick();
		final View page = alerts.getWindow().getDecorView();
		// The following tab lists the added article; this waits for its title to show.
		assertTrue(AppHost.idleUntil(() -> find(page, article.title) != null, 5000));
		alerts.findViewById(R.id.rightbutton).performClick();
		// The reveal control is awaited before it is clicked, and the unfollow control is clicked
		// right after it.
		AppHost.idleUntil(() -> page.findViewById(R.id.alertfollowing_reveal).isShown(), 5000);
		page.findViewById(R.id.alertfollowing_reveal).performClick();
		page.findViewById(R.id.alertfollowing_unfollow).performClick();

		// Half a second of looper time lets the removal reach both the list and the file before
		// they are checked.
		AppHost.idleUntil(() -> false, 500);
		assertEquals(0, ((RecyclerView) alerts.findViewById(R.id.alerts_frag_following_list)).getChildCount());
		// The file holds one serialized List; an empty one shows that the unfollow was saved.
		try (ObjectInputStream in = new ObjectInputStream(context.openFileInput(file))) {
			assertEquals(0, ((List<?>) in.readObject()).size());
		}
	}

	/**
	 * Clicks the drawer item whose _type equals type, then starts the activity that click asks
	 * for. It fails when no activity is asked for within five seconds.
	 */
	static Activity openDrawerItem(Activity main, String type) throws Exception {
		AppHost.openDrawerItem(main, item -> type.equals(item._type));
		Activity next = AppHost.next(5000);
		assertNotNull(next);
		return next;
	}

	private static TextView find(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
			return (TextView) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				TextView found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Unlike find, this does not check that the switch is shown; the tag is read under the
	 * alertsua_tagalert key.
	 */
	private static Switch tagSwitch(View view, String tag) {
		if (view instanceof Switch && tag.equals(view.getTag(R.id.alertsua_tagalert))) {
			return (Switch) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				Switch found = tagSwitch(((ViewGroup) view).getChildAt(i), tag);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
