/*
 * Tests the saved-items playlist. save sends a link, article or video through PlaylistSaveItems
 * and waits for its success callback, and openPlaylist opens the playlist from drawer row 17 and
 * waits for its stories list. One test saves two phone-number links and checks that tapping the
 * clickable span of the first starts a tel: intent. The other saves two articles and a video and
 * checks the stories and videos tabs. It then deletes a story and confirms after a relaunch that
 * only the other one remains.
 */
package com.sollario.phone.news12.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Spanned;
import android.widget.ListView;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_MediaItem;
import com.example.news12volleydownloader.customobjects.CO_NumbersAndLinks;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.LoginTest;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.widget.News12ClickableSpan;

import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

	private static ListView openPlaylist(Activity main) {
		((ListView) main.findViewById(R.id.navi_left_side)).performItemClick(null, 17, 0);
		// Neither wait is asserted; with an empty playlist the stories list has no children, and
		// the call still returns after the 5 s wait.
		AppHost.idleUntil(() -> main.findViewById(R.id.search_stories_listview) != null, 10000);
		ListView stories = (ListView) main.findViewById(R.id.search_stories_listview);
		AppHost.idleUntil(() -> stories.getChildCount() > 0, 5000);
		return stories;
	}

	private static void save(Activity main, Consumer<PlaylistSaveItems> item) {
		// A one-element array lets the anonymous listener set a flag that the lambda below reads,
		// since captured locals must be effectively final.
		final boolean[] saved = new boolean[1];
		PlaylistSaveItems saver = new PlaylistSaveItems(main, new PlaylistListeners.SavedItemsChecker() {
			public void onItemSaveButtonClick() {
				saved[0] = true;
			}

			// A failure leaves the flag false, so a failed save shows up as a 10 s timeout in the
			// assertTrue below.
			public void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON result) {
			}
		});
		// The caller's lambda chooses what to save before execute starts the save.
		item.accept(saver);
		saver.execute();
		assertTrue(AppHost.idleUntil(() -> saved[0], 10000));
	}

	@Test
	public void aNumberInASavedLinkDialsThatNumber() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		// CALL_PHONE is granted up front so that tapping a number can start a call intent.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
		for (String number : new String[] { "631-555-0142", "631-555-0188" }) {
			CO_NumbersAndLinks link = new CO_NumbersAndLinks();
			link.headline = number;
			link.content = "Call " + number;
			// Each link is saved and confirmed before the next one starts, so the links list
			// should end with exactly two rows.
			save(main, saver -> saver.setNumLinkItemToBeSaved(link));
		}
		openPlaylist(main);
		// The links tab shows the saved number links in their own list.
		AppHost.tap(main.findViewById(R.id.links_search));
		ListView links = (ListView) main.findViewById(R.id.search_links_listview);
		assertTrue(AppHost.idleUntil(() -> links.getChildCount() == 2, 5000));
		TextView first = (TextView) links.getChildAt(0).findViewById(R.id.playlist_linkitem_webview);
		((Spanned) first.getText()).getSpans(0, first.length(), News12ClickableSpan.class)[0].onClick(first);
		// The text starts with "Call " (five characters), so substring(5) leaves the number: "Call
		// 631-555-0142" gives the expected data "tel:631-555-0142". The expected value is built
		// from the row's own text, so either link may come first.
		assertEquals("tel:" + first.getText().toString().substring(5), shadowOf(main).getNextStartedActivity().getDataString());
	}

	@Test
	public void savedStoriesAndVideosAreListedAndADeleteOutlivesARestart() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		News12Application app = (News12Application) main.getApplication();
		// Items come from the first loaded section front, which must hold at least two headlines
		// and one headline with a video; otherwise get() throws.
		CO_HeadlinesItem first = app._sectionFronts.get(0).headlines.get(0);
		CO_HeadlinesItem second = app._sectionFronts.get(0).headlines.get(1);
		CO_MediaItem video = app._sectionFronts.get(0).headlines.stream().filter(h -> h.video != null).findFirst().get().video;
		save(main, saver -> saver.setArticleItemToBeSaved(first));
		save(main, saver -> saver.setArticleItemToBeSaved(second));
		// The video goes to its own tab, so the stories list below counts only the two articles.
		save(main, saver -> saver.setMediaItemToBeSaved(video));

		ListView stories = openPlaylist(main);
		assertEquals(2, stories.getAdapter().getCount());
		// Row 0 of the stories list is the first article saved.
		assertEquals(first.title, ((TextView) stories.getChildAt(0).findViewById(R.id.playlistitem_mediaitem_title)).getText().toString());

		AppHost.tap(main.findViewById(R.id.videos_search));
		ListView videos = (ListView) main.findViewById(R.id.search_videos_listview);
		assertEquals(1, videos.getAdapter().getCount());
		AppHost.idleUntil(() -> videos.getChildCount() > 0, 5000);
		assertEquals(video.headline, ((TextView) videos.getChildAt(0).findViewById(R.id.playlistitem_mediaitem_title)).getText().toString());

		// Back on the stories tab, its rows are rebuilt before the delete button can be reached.
		main.findViewById(R.id.stories_search).performClick();
		AppHost.idleUntil(() -> stories.getChildCount() > 0, 5000);
		stories.getChildAt(0).findViewById(R.id.playlistitem_mediaitem_deletebtn).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The list shrinks to one row after the delete completes, so the test waits for it rather
		// than checking at once.
		assertTrue(AppHost.idleUntil(() -> stories.getAdapter().getCount() == 1, 10000));

		// The app is relaunched from the splash screen; the new playlist must still hold only the
		// second article, which shows the delete was kept in storage.
		AppHost.launch(SplashActivity.class);
		ListView restarted = openPlaylist(AppHost.next(20000));
		assertEquals(1, restarted.getAdapter().getCount());
		assertEquals(second.title, ((TextView) restarted.getChildAt(0).findViewById(R.id.playlistitem_mediaitem_title)).getText().toString());
	}
}
