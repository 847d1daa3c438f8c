/*
 * Drives one splash screen, news or traffic, from launch to the main screen through AppHost,
 * printing and drawing each screen on the way. run hooks show into AppHost.onScreen before
 * anything starts, so every activity that AppHost launches, or starts as the next one, passes
 * through show as it opens. The main screen is shown once more after it has settled. The drawn
 * files are numbered by mScreens in the order show is called.
 */
package com.sollario.phone.news12;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sentinelbd.news12.R;
import com.sollario.phone.news12.activities.SplashActivity;
import com.sollario.phone.news12.activities.Traffic_SplashActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.LinkedHashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Run by Start, not by the test suite: each program as a user starts it, screen by screen. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRun {

	/**
	 * Each test method gets a new instance, so numbering starts at 1 for each run: the splash
	 * becomes 1-SplashActivity.png, the next screen 2-, and so on.
	 */
	private int mScreens;

	@Test
	public void news() throws Exception {
		run(SplashActivity.class);
	}

	@Test
	@Config(application = News12TrafficApplication.class)
	public void traffic() throws Exception {
		run(Traffic_SplashActivity.class);
	}

	private void run(Class<? extends Activity> splash) throws Exception {
		AppHost.onScreen = this::show;
		AppHost.useFeedServer();
		// The account comes from the start.user and start.password system properties, with the
		// defaults here when they are unset.
		Activity main = AppHost.startAndLogIn(splash, System.getProperty("start.user", "user@example.com"),
				System.getProperty("start.password", "secret1"));
		if (main == null) {
			throw new AssertionError("The main screen did not open");
		}
		AppHost.idleUntil(() -> main.findViewById(R.id.fragment_main_view) != null, 5000);
		// Only the traffic program's main screen has its last permission request answered, and it
		// is answered with a grant.
		if (splash == Traffic_SplashActivity.class) {
			AppHost.answerPermissions(main, true);
		}
		// The condition never holds, so this runs the main looper for the full eight seconds and
		// lets downloads land before the last drawing; the false result is ignored.
		AppHost.idleUntil(() -> false, 8000);
		show(main);
	}

	/** Prints the texts a screen shows and draws it to target/start/. */
	private void show(Activity activity) {
		// One second of looper time first, so the screen has laid out and loaded before it is
		// read.
		AppHost.idleUntil(() -> false, 1000);
		View root = activity.getWindow().getDecorView();
		Set<String> texts = new LinkedHashSet<String>();
		collectTexts(root, texts);
		System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
		try {
			File dir = new File("target/start");
			dir.mkdirs();
			File png = new File(dir, (++mScreens) + "-" + activity.getClass().getSimpleName() + ".png");
			// Bitmap.createBitmap rejects a zero width or height, so a window with no size is
			// drawn on a 1 by 1 bitmap instead.
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("   drawn to " + png.getPath());
		} catch (Exception e) {
			System.out.println("   not drawn: " + e);
		}
	}

	private static void collectTexts(View view, Set<String> texts) {
		// A hidden or gone view is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// The set keeps first-seen order and drops repeats, so a title shown twice prints once.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
