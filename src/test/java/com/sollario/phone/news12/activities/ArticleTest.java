/*
 * Tests the article screen, each on a fresh copy of the feed data, so a test may delete or change
 * files without affecting another. start logs in and waits for the front list. openFirstHeadline
 * clicks row 2 of that list and starts the article screen. shown returns the story page of
 * whichever article fragment is visible. The tests check the story, its related media, swiping and
 * text size; the page shown when the story's download fails; and a saved story turning up among
 * saved items.
 */
package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.fragments.Fragment_Article;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;


@RunWith(RobolectricTestRunner.class)
public class ArticleTest {

	/**
	 * The copied data directory for this test; a file removed here is gone only from this test's
	 * server.
	 */
	private File mData;

	@Before
	public void copyData() throws Exception {
		mData = AppHost.useFeedServerOnDataCopy();
	}

	@Test
	public void openSwipeAndChangeTextSize() throws Exception {
		ArticleActivity article = openFirstHeadline(start());
		View page = shown(article);
		assertEquals("Water main break closes Main Street in Huntington", text(page, R.id.article_title));
		assertEquals("Staff Reporter", text(page, R.id.article_byline));
		assertTrue(text(page, R.id.article_content).startsWith("A water main break flooded Main Street in Huntington early Monday"));
		ViewGroup related = (ViewGroup) page.findViewById(R.id.article_relatedmedia_list);
		// Related media arrive after the story, so this waits for all three items.
		assertTrue(AppHost.idleUntil(() -> related.getChildCount() == 3, 5000));
		// the comment count's https request is refused, so the count stays hidden
		assertEquals(View.GONE, page.findViewById(R.id.comments).getVisibility());
		// The first item asks for the video player; the intent is checked without starting that
		// activity.
		related.getChildAt(0).performClick();
		assertEquals(com.sollario.phone.news12.videoplayer.Activity_Video.class.getName(), shadowOf(article).getNextStartedActivity().getComponent().getClassName());
		((ViewPager) article.findViewById(R.id.article_view)).setCurrentItem(1);
		// After the pager moves to item 1, shown returns the second story's page once its fragment
		// is the visible one.
		assertTrue(AppHost.idleUntil(() -> text(shown(article), R.id.article_title).equals("Crews work overnight on the Main Street water main"), 5000));
		TextView body = (TextView) shown(article).findViewById(R.id.article_content);
		float before = body.getTextSize();
		shown(article).findViewById(R.id.article_bar_fontup).performClick();
		// One font-up step scales the text size by 14/12, so 12 px becomes 14 px, checked within
		// 0.01.
		assertEquals(before * 14 / 12, body.getTextSize(), 0.01f);
	}

	@Test
	public void aFailedDownloadShowsTheFailedPage() throws Exception {
		MainActivity main = start();
		// The front has already loaded, so only the story's own download fails once its file is
		// gone.
		new File(mData, "longisland/articles/a1.json").delete();
		ArticleActivity article = openFirstHeadline(main);
		ViewGroup page = (ViewGroup) shown(article);
		assertEquals(View.GONE, page.findViewById(R.id.article_scrollview).getVisibility());
		// The failed page is the last child of the story page, and its loaded data is the
		// offline_page_errored text.
		WebView failed = (WebView) page.getChildAt(page.getChildCount() - 1);
		assertEquals(article.getString(R.string.offline_page_errored), shadowOf(failed).getLastLoadDataWithBaseURL().data);
	}

	@Test
	public void aSavedStoryAppearsInSavedItems() throws Exception {
		MainActivity main = start();
		ArticleActivity article = openFirstHeadline(main);
		shown(article).findViewById(R.id.article_savecontainer).performClick();
		// The condition never holds, so the save gets a full second of looper time before the
		// screen is closed.
		AppHost.idleUntil(() -> false, 1000);
		article.finish();
		// The saved-items page opens inside the main screen, not as a new activity, so its list is
		// awaited there.
		AppHost.openDrawerItem(main, item -> item._type.equals("playlist"));
		assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.search_stories_listview) != null, 3000));
		ListView stories = (ListView) main.findViewById(R.id.search_stories_listview);
		assertEquals(1, stories.getAdapter().getCount());
		assertTrue(texts(stories.getAdapter().getView(0, null, stories)).contains("Water main break closes Main Street in Huntington"));
	}

	private static MainActivity start() throws Exception {
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		// The list must have at least four rows before row 2 is read as the first headline.
		AppHost.idleUntil(() -> front(main) != null && front(main).getAdapter() != null && front(main).getAdapter().getCount() > 3, 10000);
		return main;
	}

	/** Taps the first headline of the front on screen and starts the article screen it opens. */
	private static ArticleActivity openFirstHeadline(MainActivity main) throws Exception {
		ListView list = front(main);
		// Row 2's view is built fresh from the adapter and clicked with position 2 and id 0.
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 0);
		ArticleActivity article = (ArticleActivity) AppHost.next(20000);
		AppHost.idleUntil(() -> shown(article) != null, 5000);
		return article;
	}

	private static ListView front(MainActivity main) {
		PullToRefreshListView page = AppHost.frontPage(main);
		return page == null ? null : page.getRefreshableView();
	}

	/** The story page on screen. */
	private static View shown(ArticleActivity article) {
		// The story pages are child fragments of the fragment tagged articles_fragment; this
		// returns null until one of them is visible and has a view.
		Fragment gallery = article.getSupportFragmentManager().findFragmentByTag("articles_fragment");
		for (Fragment f : gallery.getChildFragmentManager().getFragments()) {
			if (f instanceof Fragment_Article && f.getUserVisibleHint() && f.getView() != null) {
				return f.getView();
			}
		}
		return null;
	}

	/**
	 * Gathers every TextView's text depth first, one per line; other leaf views add nothing.
	 */
	private static String texts(View v) {
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "\n";
		}
		StringBuilder out = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			out.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return out.toString();
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

}
