package com.sollario.phone.news12.activities;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import com.sollario.phone.news12.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void newsProgramStarts() throws Exception {
		AppHost.useFeedServer();
		Activity main = AppHost.startAndLogIn(SplashActivity.class, "user@example.com", "secret1");
		System.out.println("NEXT: " + main);
		assertNotNull(main);
	}
}
