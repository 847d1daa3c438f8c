package com.sollario.phone.news12.videoplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.ViewGroup;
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
import com.sollario.liveplayersdk.LiveVideoPlayerActivity;
import com.sollario.phone.news12.AppHost;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.activities.MainActivity;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.fragments.Fragment_TVChannels;
import com.visualon.OSMPBasePlayer.voOSBasePlayer;

import java.io.Serializable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;


@RunWith(RobolectricTestRunner.class)
public class VideoTest {

	/** The engine's captions switch: 0 shows them, 1 hides them. */
	private static final int CAPTIONS = 10496;

	@Test
	public void videoPlaysAfterTheEmptyPrerollAndAnswersTheControls() throws Exception {
		MainActivity main = openVideoFront();
		// The captions setting is committed before the video opens, so the player starts with
		// captions on.
		main.getSharedPreferences(News12Application.mSharedPreferencesName, Context.MODE_PRIVATE).edit()
				.putBoolean(main.getString(R.string.pref_key_captions), true).commit();
		// A tap on the front's heading, which takes no touch, leaves the app as it is.
		AppHost.tap(main.findViewById(R.id.photo_video_subtitle));
		((PullToRefreshGridView) main.findViewById(R.id.photo_video_grid)).getRefreshableView().getChildAt(0).performClick();
		Activity video = AppHost.next(10000);
		assertEquals("Crews work overnight on the Main Street water main", text(video, R.id.videoplayer_act_headline));
		assertEquals("01:35", text(video, R.id.videoplayer_time_duration));
		createSurface(video, R.id.surface_view);

		ImageView play = (ImageView) video.findViewById(R.id.videoplayer_play_btn);
		// The pause icon means playback is under way; waiting for 00:02 as well lets the clock
		// move before the pause.
		assertTrue(AppHost.idleUntil(() -> showing(play, R.drawable.vp_pause_button) && text(video, R.id.videoplayer_time_elapsed).equals("00:02"), 10000));
		play.performClick();
		assertTrue(showing(play, R.drawable.vp_play_button));
		// The condition is never true, so this only runs the looper for the full 2 seconds; the
		// elapsed time must not move while paused.
		AppHost.idleUntil(() -> false, 2000);
		assertEquals("00:02", text(video, R.id.videoplayer_time_elapsed));
		play.performClick();
		assertTrue(showing(play, R.drawable.vp_pause_button));

		SeekBar seek = (SeekBar) video.findViewById(R.id.videoplayer_seekbar);
		// The listener's touch callbacks wrap setProgress so the seek arrives as a user's drag
		// would. The assertion treats progress as milliseconds: 30000 is 00:30, and play goes on
		// to 00:31.
		SeekBar.OnSeekBarChangeListener user = shadowOf(seek).getOnSeekBarChangeListener();
		user.onStartTrackingTouch(seek);
		seek.setProgress(30000);
		user.onStopTrackingTouch(seek);
		assertTrue(AppHost.idleUntil(() -> text(video, R.id.videoplayer_time_elapsed).equals("00:31"), 5000));

		// Captions follow the Settings switch, then the captions button.
		ImageView cc = (ImageView) video.findViewById(R.id.videoplayer_cc_btn);
		// With the setting on, the button offers to turn captions off and the engine's switch
		// reads 0; one click flips both.
		assertTrue(showing(cc, R.drawable.cc_turnoff));
		assertEquals(0, engine(video).GetParam(CAPTIONS));
		cc.performClick();
		assertTrue(showing(cc, R.drawable.cc_turnon));
		assertEquals(1, engine(video).GetParam(CAPTIONS));

		// Full screen: a tap on the video hides the menus and the system bars, another brings them back.
		View top = video.findViewById(R.id.videoplayer_act_seekandinfocontainer);
		// The decor view holds the system UI flags: the first tap sets SYSTEM_UI_FLAG_FULLSCREEN
		// and the second clears it.
		View decor = video.getWindow().getDecorView();
		tap(video);
		assertEquals(View.GONE, top.getVisibility());
		assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
		tap(video);
		assertEquals(View.VISIBLE, top.getVisibility());
		assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN);
	}

	@Test
	public void liveChannelPlaysItsStreamOrShowsWhyNot() throws Exception {
		MainActivity main = openVideoFront();
		AppHost.tap(main.findViewById(R.id.tv_channels_button));
		// The channel list is the fragment tagged myFragment; the test waits for it before reading
		// its grid.
		assertTrue(AppHost.idleUntil(() -> main.getSupportFragmentManager().findFragmentByTag("myFragment") instanceof Fragment_TVChannels, 5000));
		GridView channels = ((PullToRefreshGridView) main.getSupportFragmentManager().findFragmentByTag("myFragment").getView().findViewById(R.id.photo_video_grid)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> channels.getChildCount() > 0, 5000));
		assertEquals(3, channels.getAdapter().getCount());
		// The third channel's view is asked of the adapter anew and not read from the grid's
		// children. Its click runs the listener the adapter gave it; that channel is off the air,
		// so the app answers with a toast.
		View offAir = channels.getAdapter().getView(2, null, channels);
		assertEquals("Special Events", text(offAir, R.id.photos_videos_grid_item_text));

		offAir.performClick();
		assertTrue(AppHost.idleUntil(() -> "There is no special event on the air right now.".equals(ShadowToast.getTextOfLatestToast()), 10000));

		AppHost.tap(channels.getChildAt(0));
		Activity video = AppHost.next(10000);
		// The player gets the channel as the serializable liveItem extra. The URL carries user_id
		// and an iswifi value that the test leaves open.
		CO_LiveFeedSection live = (CO_LiveFeedSection) video.getIntent().getSerializableExtra("liveItem");
		assertTrue(live.video_url, live.video_url.startsWith("http://longisland.newsfeed.example/live/li-news.m3u8?user_id=1001&iswifi="));
		assertEquals(video.getString(R.string.video_islive), text(video, R.id.videoplayer_time_duration));
		createSurface(video, R.id.surface_view);
		ImageView play = (ImageView) video.findViewById(R.id.videoplayer_play_btn);
		assertTrue(AppHost.idleUntil(() -> showing(play, R.drawable.vp_pause_button), 10000));
		// The engine logs each stream it opens as "Open <url> (live)", which is how the test
		// learns which stream the player chose.
		assertTrue(ShadowLog.getLogsForTag("voOSBasePlayer").stream().anyMatch(l -> l.msg.equals("Open " + live.video_url + " (live)")));
	}

	@Test
	public void channelPlayersStartedByIntentPlayTheChannelsStream() throws Exception {
		AppHost.useFeedServer();
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		CO_NavigationItem channel = null;
		ListView drawer = (ListView) main.findViewById(R.id.navi_left_side);
		// The last drawer item of type liveVideo is used; its link is the stream both players must
		// open.
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			if (((CO_NavigationItem) drawer.getAdapter().getItem(i))._type.equals("liveVideo")) {
				channel = (CO_NavigationItem) drawer.getAdapter().getItem(i);
			}
		}
		String log = "Open " + channel._link + " (live)";

		// Activity_VideoPlayer takes a live channel as the videolive extra; its surface is
		// videoplayer_act_videoview, not surface_view.
		Activity player = Robolectric.buildActivity(Activity_VideoPlayer.class,
				new Intent(main, Activity_VideoPlayer.class).putExtra("videolive", channel).putExtra("hasAdverts", true)).setup().get();
		assertEquals("Live Video", text(player, R.id.videoplayer_act_headline));
		createSurface(player, R.id.videoplayer_act_videoview);
		assertTrue(AppHost.idleUntil(() -> ShadowLog.getLogsForTag("voOSBasePlayer").stream().anyMatch(l -> l.msg.equals(log)), 5000));
		assertEquals(View.GONE, player.findViewById(R.id.video_view).getVisibility());
		// A tap on the headline leaves the player open; only Done closes it.
		AppHost.tap(player.findViewById(R.id.videoplayer_act_headline));
		assertFalse(player.isFinishing());
		// The player is finished by hand and the log is cleared, so the next wait can only match a
		// line from LiveVideoPlayerActivity.
		player.finish();

		ShadowLog.clear();
		// LiveVideoPlayerActivity takes the bare stream URL as webAdd.
		Activity live = Robolectric.buildActivity(LiveVideoPlayerActivity.class,
				new Intent(main, LiveVideoPlayerActivity.class).putExtra("webAdd", channel._link)).setup().get();
		createSurface(live, R.id.surface_view);
		assertTrue(AppHost.idleUntil(() -> ShadowLog.getLogsForTag("voOSBasePlayer").stream().anyMatch(l -> l.msg.equals(log)), 5000));
	}

	@Test
	public void onDemandPlayerWithoutAdvertsPlaysPausesAndPlaysAgain() throws Exception {
		MainActivity main = openVideoFront();
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.photo_video_grid)).getRefreshableView();
		Activity player = Robolectric.buildActivity(Activity_VideoPlayer.class,
				new Intent(main, Activity_VideoPlayer.class).putExtra("videoitem", (Serializable) grid.getAdapter().getItem(0))).setup().get();
		// In this player the play control is the view with id videoplayer_act_cc_volumebar.
		ImageView play = (ImageView) player.findViewById(R.id.videoplayer_act_cc_volumebar);
		play.performClick();
		play.performClick();
		assertTrue(showing(play, android.R.drawable.ic_media_play));
		play.performClick();
		assertTrue(showing(play, android.R.drawable.ic_media_pause));
	}

	/** Starts the app, logs in and opens the drawer's video front. */
	private static MainActivity openVideoFront() throws Exception {
		AppHost.useFeedServer();
		MainActivity main = (MainActivity) AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		AppHost.openDrawerItem(main, item -> item._title.equals("Video"));
		// Waits up to 20 seconds for the front's grid, then up to 5 for its first cells, so
		// callers can click cell 0 at once.
		assertTrue(AppHost.idleUntil(() -> main.findViewById(R.id.photo_video_grid) != null, 20000));
		GridView grid = ((PullToRefreshGridView) main.findViewById(R.id.photo_video_grid)).getRefreshableView();
		assertTrue(AppHost.idleUntil(() -> grid.getChildCount() > 0, 5000));
		return main;
	}

	/** What the display does once the player's view is laid out: it makes the surface. */
	private static void createSurface(Activity video, int surface) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) video.findViewById(surface)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	/** The engine the player fragment drives. */
	private static voOSBasePlayer engine(Activity video) {
		// Reads the private field mPlayer of the fragment in frag_con by reflection, so renaming
		// that field makes engine fail at run time.
		return ReflectionHelpers.getField(((FragmentActivity) video).getSupportFragmentManager().findFragmentById(R.id.frag_con), "mPlayer");
	}

	/** A finger's tap on the full-screen video. */
	private static void tap(Activity video) {
		// A down and an up 50 ms apart at (10,10) on the first child of videoview_controls make
		// one short tap; dispatchTouchEvent lets the view's own touch handling decide what it
		// means.
		View controls = ((ViewGroup) video.findViewById(R.id.videoview_controls)).getChildAt(0);
		long now = SystemClock.uptimeMillis();
		controls.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
		controls.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	private static boolean showing(ImageView view, int drawable) {
		// Compares the resource id that Robolectric recorded when the drawable was made, so it
		// only matches drawables loaded from a resource.
		return shadowOf(view.getDrawable()).getCreatedFromResId() == drawable;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * The same lookup for a view that is not an activity, such as an adapter's item view.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}
}
