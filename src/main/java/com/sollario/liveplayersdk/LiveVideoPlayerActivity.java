/*
 * Hosts the live player as a fragment: onCreate fills the container with a LiveVideoPlayerFragment
 * that receives this activity's webAdd extra as an argument.
 */
package com.sollario.liveplayersdk;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

public class LiveVideoPlayerActivity extends FragmentActivity {
	LinearLayout _mainContainer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_livevideoplayer);

		_mainContainer = (LinearLayout) findViewById(R.id.livevideoplayeractivity_container);

		FragmentManager fragMan = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragMan.beginTransaction();
		// Replace removes any fragment already in the container before adding this one under the
		// tag myFragment.
		fragmentTransaction.replace(_mainContainer.getId(),
				getLivePlayerFrag(), "myFragment");
		fragmentTransaction.commit();

	}

	/**
	 * The launching intent must carry extras, or getExtras returns null and this throws; the
	 * fragment also gets this activity through giveContext.
	 */
	protected Fragment getLivePlayerFrag() {
		LiveVideoPlayerFragment lpf = new LiveVideoPlayerFragment();
		lpf.giveContext(this);
		Bundle bundle = new Bundle();
		String url = getIntent().getExtras().getString("webAdd");
		bundle.putString("webAdd", url);
		lpf.setArguments(bundle);
		return lpf;
	}
}
