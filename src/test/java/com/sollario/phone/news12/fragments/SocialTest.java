/*
 * Tests the Twitter screen opened from the drawer item whose _type is "twitter". The first test
 * reads the main timeline, the follow list beside it and the second tab's timeline. The second
 * test makes ShadowPausedAsyncTask queue tasks in a list instead of running them. With the log-in
 * task held, it checks that the compose area stays hidden and that a tweet starts no task. It then
 * runs the held task, posts a tweet and a retweet, and reads the result back from the
 * application's _twit Twitter object.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.twitter.TwitterFeed;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import twitter4j.Twitter;

@RunWith(RobolectricTestRunner.class)
public class SocialTest {

	@Test
	public void twitterTabListsItsTimeline() throws Exception {
		Activity main = startTwitter();
		final ListView timeline = (ListView) main.findViewById(R.id.twitter_feed_main);
		// The wait needs a non-empty adapter; the next line then expects exactly three items for
		// the first account.
		assertTrue(AppHost.idleUntil(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() > 0, 20000));
		assertEquals(3, timeline.getAdapter().getCount());
		TwitterFeed first = (TwitterFeed) timeline.getAdapter().getItem(0);
		assertEquals("@News12LI", first.getScreenName());
		// The tweet text is passed as the failure message, so a mismatch shows the actual text.
		assertTrue(first.getText(), first.getText().startsWith("The LIRR reports 10-minute delays"));

		// The follow list, from the follow-status service, marks the account the user follows.
		final ListView follow = (ListView) main.findViewById(R.id.twitter_feed_left);
		assertTrue(AppHost.idleUntil(() -> follow.getAdapter() != null, 10000));
		// getView builds the row straight from the adapter, so the check does not depend on the
		// list having laid out its rows.
		View account = follow.getAdapter().getView(0, null, follow);
		assertEquals("@News12LI", ((TextView) account.findViewById(R.id.twitter_username)).getText().toString());
		// A disabled follow button marks the account the user already follows.
		assertFalse(account.findViewById(R.id.twitter_follow_button).isEnabled());

		// The second tab loads its own account's timeline.
		AppHost.tap(main.findViewById(R.id.twitter_tablist).findViewWithTag(1));
		// The same ListView is reused for the second tab. The wait ends when its first item comes
		// from the second account, which has two items.
		assertTrue(AppHost.idleUntil(() -> "@News12BX".equals(((TwitterFeed) timeline.getAdapter().getItem(0)).getScreenName()), 20000));
		assertEquals(2, timeline.getAdapter().getCount());
	}

	@Test
	public void tweetAfterLogInIsInTheTimeline() throws Exception {
		// Logged out, the log-in is the one task started: held, the compose area stays hidden and a
		// tweet does not go out; once it has run, the compose area shows.
		List<Runnable> held = new ArrayList<Runnable>();
		// Passing held::add as the executor collects each task's runnable instead of running it.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		Activity main = startTwitter();
		View compose = main.findViewById(R.id.twitter_edittext_container);
		assertEquals(View.GONE, compose.getVisibility());
		final EditText status = (EditText) main.findViewById(R.id.twitter_status);
		status.setText("@News12LI Before log-in");
		main.findViewById(R.id.tweet_button).performClick();
		// There is still only one runnable after the tweet tap, so tapping tweet before log-in
		// started no task.
		assertEquals(1, held.size());
		// The real executor is restored before the held task runs, so any task it starts runs
		// normally.
		ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(held.get(0));
		final ListView timeline = (ListView) main.findViewById(R.id.twitter_feed_main);
		assertTrue(AppHost.idleUntil(() -> timeline.getAdapter() != null && timeline.getAdapter().getCount() > 0, 20000));
		assertEquals(View.VISIBLE, compose.getVisibility());
		status.setText("@News12LI Trolley vote tonight");
		main.findViewById(R.id.tweet_button).performClick();
		// The tweet counts as finished when an alert is showing and the status field is enabled
		// again.
		assertTrue(AppHost.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && status.isEnabled(), 10000));
		assertEquals(main.getString(R.string.twitter_tweet_successful), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// A successful tweet clears the status field.
		assertEquals("", status.getText().toString());
		Twitter account = ((News12Application) main.getApplication())._twit;
		assertEquals("@News12LI Trolley vote tonight", account.getUserTimeline("news12viewer").get(0).getText());
		// Exactly one status in the user's timeline shows that the text typed before log-in was
		// never sent.
		assertEquals(1, account.getUserTimeline("news12viewer").size());

		// A retweet goes out in the background: the tap returns at once, the button changes after.
		TextView retweet = (TextView) timeline.getChildAt(0).findViewById(R.id.twitter_retweet_button_text);
		assertEquals("Retweet", retweet.getText().toString());
		timeline.getChildAt(0).findViewById(R.id.twitter_retweet_button).performClick();
		// The label is read right after performClick to show that the click returns before the
		// background retweet has finished.
		assertEquals("Retweet", retweet.getText().toString());
		assertTrue(AppHost.idleUntil(() -> "Retweeted".equals(retweet.getText().toString()), 10000));
	}

	/**
	 * Shared setup: logs in, opens the Twitter drawer item and waits up to 5 seconds for the main
	 * timeline view.
	 */
	private static Activity startTwitter() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		AppHost.openDrawerItem(main, item -> item._type.equals("twitter"));
		AppHost.idleUntil(() -> main.findViewById(R.id.twitter_feed_main) != null, 5000);
		return main;
	}
}
