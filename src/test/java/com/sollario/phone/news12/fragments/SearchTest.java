/*
 * Tests the search screen reached from the navigation drawer. openSearch logs in, opens the drawer
 * item whose _type is "search" and waits for the query box; search types a query and taps the
 * search button. One test checks story and photo results, switches between result tabs and opens a
 * story into ArticleActivity. Another checks that a phone number in a link result dials it. The
 * third checks that an empty query and an unmatched one each raise the nothing-found dialog and
 * leave the stories list without an adapter.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.activities.ArticleActivity;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.widget.News12ClickableSpan;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {

	@Test
	@SuppressWarnings("unchecked")
	public void queryListsMatchesNarrowsByTypeAndOpensOne() throws Exception {
		MainActivity main = openSearch();
		final ListView stories = (ListView) main.findViewById(R.id.search_stories_listview);
		search(main, "summer");
		// The result of this wait is not asserted, so a missing adapter shows up as a failure on
		// the count below.
		AppHost.idleUntil(() -> stories.getAdapter() != null, 20000);
		assertEquals(2, stories.getAdapter().getCount());
		assertEquals("Summer concert series returns to the park", ((CO_HeadlinesItem) stories.getAdapter().getItem(0)).title);

		// No new query is typed here: the photos list is expected to fill for the "summer" query
		// still in the box.
		AppHost.tap(main.findViewById(R.id.photos_search));
		final ListView photos = (ListView) main.findViewById(R.id.search_photos_listview);
		AppHost.idleUntil(() -> photos.getAdapter() != null, 20000);
		assertEquals(1, photos.getAdapter().getCount());
		assertEquals("Summer concerts through the years", ((CO_MediaItem) photos.getAdapter().getItem(0)).headline);

		// The current stories adapter is kept so the wait below can tell when switching back to
		// stories has installed a new one. Waiting only for a non-null adapter would succeed at
		// once on the old one.
		final Object before = stories.getAdapter();
		main.findViewById(R.id.stories_search).performClick();
		AppHost.idleUntil(() -> stories.getAdapter() != before, 20000);
		// Position 1 is the second story in the refreshed list.
		stories.performItemClick(stories.getChildAt(1), 1, 1);
		// getNextStartedActivity removes the intent it returns, so the value seen inside the
		// lambda is stored in this one-slot array and read after the wait.
		final Intent[] started = new Intent[1];
		AppHost.idleUntil(() -> (started[0] = shadowOf(main).getNextStartedActivity()) != null, 20000);
		assertEquals(ArticleActivity.class.getName(), started[0].getComponent().getClassName());
		// ArticleActivity gets the whole result list plus article_num under the "args" bundle. The
		// opened story is therefore found by indexing the list with that number: position 1 gives
		// the second match.
		Bundle args = started[0].getBundleExtra("args");
		ArrayList<CO_HeadlinesItem> shown = (ArrayList<CO_HeadlinesItem>) args.getSerializable("listcontents");
		assertEquals("Ferry service to add weekend runs this summer", shown.get(args.getInt("article_num")).title);
	}

	@Test
	public void aNumberInALinksResultDialsThatNumber() throws Exception {
		MainActivity main = openSearch();
		// CALL_PHONE is granted before the span is clicked, so the dial intent can be started.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		// The links tab is chosen before searching, so the query "631" runs against links.
		AppHost.tap(main.findViewById(R.id.links_search));
		search(main, "631");
		final ListView links = (ListView) main.findViewById(R.id.search_links_listview);
		// The wait ends only when exactly two rows are laid out, so both rows exist before row 0
		// is read.
		AppHost.idleUntil(() -> links.getAdapter() != null && links.getChildCount() == 2, 20000);
		TextView first = (TextView) links.getChildAt(0).findViewById(R.id.search_links_content);
		((Spanned) first.getText()).getSpans(0, first.length(), News12ClickableSpan.class)[0].onClick(first);
		// The first News12ClickableSpan in the first row's text is clicked directly, and the
		// started intent's data must be the tel: URI of the number in that text.
		assertEquals("tel:631-555-0142", shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void emptyQueryAndNoMatchSayNothingFound() throws Exception {
		MainActivity main = openSearch();
		String nothing = main.getString(R.string.search_dialog_text);
		// The empty string and a word with no match go through the same path and must give the
		// same result.
		for (String query : new String[] { "", "zeppelin" }) {
			search(main, query);
			// The progress dialog shown while searching is skipped; the wait ends on the next
			// dialog that is both not a ProgressDialog and showing.
			AppHost.idleUntil(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) && ShadowDialog.getLatestDialog().isShowing(), 20000);
			AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
			assertEquals(nothing, shadowOf(dialog).getMessage().toString());
			// After the dialog is closed with its neutral button, the stories list must still have
			// no adapter, so a search with no result installs no empty list.
			dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
			assertEquals(null, ((ListView) main.findViewById(R.id.search_stories_listview)).getAdapter());
		}
	}

	/**
	 * Shared setup for every test: it returns the logged-in MainActivity with the search screen
	 * open and its query box present.
	 */
	private static MainActivity openSearch() throws Exception {
		AppHost.useFeedServer();
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		// The drawer row is chosen by its item's _type rather than by position.
		AppHost.openDrawerItem(main, item -> "search".equals(item._type));
		AppHost.idleUntil(() -> main.findViewById(R.id.search_text_box) != null, 5000);
		assertNotNull(main.findViewById(R.id.search_text_box));
		return main;
	}

	/**
	 * Expects openSearch to have run, since both views are looked up on the search screen.
	 */
	private static void search(MainActivity main, String query) {
		((EditText) main.findViewById(R.id.search_text_box)).setText(query);
		main.findViewById(R.id.search_button_image).performClick();
	}
}
