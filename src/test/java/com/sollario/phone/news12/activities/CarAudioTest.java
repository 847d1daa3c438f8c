/*
 * Drives one drawer row through four taps after a logged-in start against the feed server that
 * AppHost sets up. The first tap must open a FragmentHolderActivity showing
 * Fragment_Audio_Instructions. The second must start AudioService with the stream link as an
 * extra, and the third and fourth must broadcast a pause and then a resume. Each step relies on
 * the state the previous tap left, so the taps only mean this in this order.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.components.AudioService;
import com.sollario.phone.news12.fragments.Fragment_Audio_Instructions;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarAudioTest {

	@Test
	public void carAudioShowsInstructionsFirstThenStreamsPausesAndResumes() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		ListView drawer = (ListView) main.findViewById(R.id.navi_left_side);

		drawer.performItemClick(null, 18, 0);
		FragmentActivity holder = (FragmentActivity) AppHost.next(10000);
		assertEquals(FragmentHolderActivity.class, holder.getClass());
		// Fragments are attached asynchronously, so the test polls the holder's fragment list
		// instead of checking it as soon as the activity appears.
		assertTrue(AppHost.idleUntil(() -> holder.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof Fragment_Audio_Instructions), 5000));

		drawer.performItemClick(null, 18, 0);
		final Intent[] service = new Intent[1];
		// A one-element array lets the lambda hand the started service intent back out, because a
		// lambda may only capture effectively final locals.
		assertTrue(AppHost.idleUntil(() -> (service[0] = shadowOf(main.getApplication()).getNextStartedService()) != null, 10000));
		assertEquals(AudioService.class.getName(), service[0].getComponent().getClassName());
		assertEquals("http://longisland.newsfeed.example/live/radio.m3u8", service[0].getStringExtra("sentAudioLink"));

		drawer.performItemClick(null, 18, 0);
		drawer.performItemClick(null, 18, 0);
		List<Intent> sent = shadowOf(main.getApplication()).getBroadcastIntents();
		// Only the last two broadcasts are checked, so any earlier ones do not matter. Pause must
		// come directly before resume.
		assertEquals("pauseAudioService", sent.get(sent.size() - 2).getAction());
		assertEquals("resumeAudioService", sent.get(sent.size() - 1).getAction());
	}
}
