package com.example.news12volleydownloader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The feed-downloader demo screen, started on its own like its launcher would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MainActivityTest {

	@Test
	public void opensWithItsFeedChoices() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = (ListView) activity.findViewById(R.id.list);
		assertEquals(PSDMFeedManager.FEED.values()[0].name(), list.getAdapter().getItem(0));
		assertEquals(17, list.getAdapter().getCount());
	}
}
