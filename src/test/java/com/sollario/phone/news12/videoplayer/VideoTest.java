package com.sollario.phone.news12.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.SurfaceView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.example.news12volleydownloader.customobjects.CO_LiveFeedSection;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.sentinelbd.news12.R;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.fragments.Fragment_TVChannels;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;


@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	@Test
	public void videoPlaysAfterTheEmptyPrerollAndAnswersTheControls() throws Exception {
		MainActivity main = openVideoFront();
		((PullToRefreshGridView) main.findViewById(R.id.photo_video_grid)).getRefreshableView().getChildAt(0).performClick();
		Activity video = AppHost.next(10000);
		assertEquals("Crews work overnight on the Main Street water main", text(video, R.id.videoplayer_act_headline));
		assertEquals("01:35", text(video, R.id.videoplayer_time_duration));
		createSurface(video);

		ImageView play = (ImageView) video.findViewById(R.id.videoplayer_play_btn);
		assertTrue(AppHost.idleUntil(() -> showing(play, R.drawable.vp_pause_button) && text(video, R.id.videoplayer_time_elapsed).equals("00:02"), 10000));
		play.performClick();
		assertTrue(showing(play, R.drawable.vp_play_button));
		AppHost.idleUntil(() -> false, 2000);
		assertEquals("00:02", text(video, R.id.videoplayer_time_elapsed));
		play.performClick();
		assertTrue(showing(play, R.drawable.vp_pause_button));

		SeekBar seek = (SeekBar) video.findViewById(R.id.videoplayer_seekbar);
		SeekBar.OnSeekBarChangeListener user = shadowOf(seek).getOnSeekBarChangeListener();
		user.onStartTrackingTouch(seek);
		seek.setProgress(30000);
		user.onStopTrackingTouch(seek);
		assertTrue(AppHost.idleUntil(() -> text(video, R.id.videoplayer_time_elapsed).equals("00:31"), 5000));
	}

	@Test
	public void liveChannelPlaysItsStreamOrShowsWhyNot() throws Exception {
		MainActivity main = openVideoFront();
		main.findViewById(R.id.tv_channels_button).performClick();
		assertTrue(AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("myFragment") instanceof Fragment_TVChannels, 5000));
		GridView channels = ((PullToRefreshGridView) main.getSupportFragmentManager().findFragmentByTag("myFragment").getView().findViewById(R.id.photo_video_grid)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> channels.getChildCount() > 0, 5000));
		assertEquals(3, channels.getAdapter().getCount());
		View offAir = channels.getAdapter().getView(2, null, channels);
		assertEquals("Special Events", text(offAir, R.id.photos_videos_grid_item_text));

		offAir.performClick();
		assertTrue(AppHost.idleUntil(() -> "There is no special event on the air right now.".equals(ShadowToast.getTextOfLatestToast()), 10000));

		channels.getChildAt(0).performClick();
		Activity video = AppHost.next(10000);
		CO_LiveFeedSection live = (CO_LiveFeedSection) video.getIntent().getSerializableExtra("liveItem");
		assertTrue(live.video_url, live.video_url.startsWith("http://longisland.newsfeed.example/live/li-news.m3u8?user_id=1001&iswifi="));
		assertEquals(video.getString(R.string.video_islive), text(video, R.id.videoplayer_time_duration));
		createSurface(video);
		ImageView play = (ImageView) video.findViewById(R.id.videoplayer_play_btn);
		assertTrue(AppHost.idleUntil(() -> showing(play, R.drawable.vp_pause_button), 10000));
		assertTrue(ShadowLog.getLogsForTag("voOSBasePlayer").stream().anyMatch(l -> l.msg.equals("Open " + live.video_url + " (live)")));
	}

	/** Starts the app, logs in and opens the drawer's video front. */
	private static MainActivity openVideoFront() throws Exception {
		AppHost.useFeedServer();
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		ListView drawer = (ListView) main.findViewById(R.id.navi_left_side);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (((CO_NavigationItem) drawer.getAdapter().getItem(i))._title.equals("Video")) {
				drawer.performItemClick(null, i, 0);
			}
		}
		assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.photo_video_grid) != null, 20000));
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.photo_video_grid)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> grid.getChildCount() > 0, 5000));
		return main;
	}

	/** What the display does once the player's view is laid out: it makes the surface. */
	private static void createSurface(Activity video) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.findViewById(R.id.surface_view)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	private static boolean showing(ImageView view, int drawable) {
		return shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
