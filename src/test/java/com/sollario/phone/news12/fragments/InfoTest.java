/*
 * Opens the info screen from drawer row 25 and clicks its five rows in turn, checking what each
 * click starts. Rows 0, 1, 3 and 4 open a web screen whose URL extra ends with the matching
 * /pages/ file. Row 2 starts a chooser that wraps a mail intent to the feedback address and
 * subject from resources.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.activities.Basic_Web_View;
import com.sollario.phone.news12.activities.LoginTest;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.activities.WebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InfoTest {

	@Test
	public void infoRowsOpenTheirPagesAndFeedbackAMail() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		((ListView) main.findViewById(R.id.navi_left_side)).performItemClick(null, 25, 0);
		assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.info_nav_list) != null, 10000));
		ListView list = (ListView) main.findViewById(R.id.info_nav_list);
		// The URL extra's key is a string resource, so the test reads it through the same key.
		String url = main.getString(R.string.URL_KEY);

		// The two arrays are indexed by row; a null in both marks the feedback row, which sends
		// mail rather than opening a page, and only row 1 opens Basic_Web_View.
		String[] pages = { "faq.html", "contact.html", null, "tos.html", "privacy.html" };
		Class<?>[] screens = { WebViewActivity.class, Basic_Web_View.class, null, WebViewActivity.class, WebViewActivity.class };
		for (int row = 0; row < pages.length; row++) {
			list.performItemClick(null, row, 0);
			// getNextStartedActivity takes the oldest recorded start and removes it, so each pass
			// reads the intent from its own click.
			Intent started = shadowOf(main).getNextStartedActivity();
			if (pages[row] == null) {
				assertEquals(Intent.ACTION_CHOOSER, started.getAction());
				// The chooser carries the mail intent inside its EXTRA_INTENT extra.
				Intent mail = started.getParcelableExtra(Intent.EXTRA_INTENT);
				assertEquals(Intent.ACTION_SENDTO, mail.getAction());
				// For a mailto-style URI, the scheme-specific part is the address alone, without
				// the scheme.
				assertEquals(main.getString(R.string.feedback_email), mail.getData().getSchemeSpecificPart());
				assertEquals(main.getString(R.string.feedback_subject), mail.getStringExtra(Intent.EXTRA_SUBJECT));
			} else {
				assertEquals(screens[row].getName(), started.getComponent().getClassName());
				// endsWith checks only the path tail, so the base URL in front of it may vary.
				assertTrue(started.getStringExtra(url).endsWith("/pages/" + pages[row]));
			}
		}
	}
}
