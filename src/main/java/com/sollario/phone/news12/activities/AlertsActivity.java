/*
 * Hosts Fragment_Alerts in a bare layout and hides the ad frame. Its "args" bundle is handed to
 * the fragment unchanged, and the fragment is put into empty_layout under the tag
 * "alerts_fragment". It also offers a region logo picker and a finish-with-animation helper that
 * callers can use, and it reports foreground changes to comScore when the resource flag allows.
 */
package com.sollario.phone.news12.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.sollario.phone.news12.fragments.Fragment_Alerts;
import com.sentinelbd.news12.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AlertsActivity extends BaseActivity
{

	@Override
	public void setupActivityView()
	{
		setContentView(R.layout.clean_slate_activity);
	}

	@Override
	public void setupActivity(Bundle savedInstanceState)
	{
		// _activityName is inherited from BaseActivity and labels this screen there.
		_activityName = "Alerts";
		Bundle bun = getIntent().getBundleExtra("args");
		FrameLayout dfpView = (FrameLayout)findViewById(R.id.dfp_ad);
		dfpView.setVisibility(View.GONE);

		Fragment fragment = new Fragment_Alerts();
		FragmentManager fm = this.getSupportFragmentManager();

		// Without args the fragment gets no arguments at all, rather than an empty bundle.
		if( bun != null )
			fragment.setArguments(bun);

		FragmentTransaction transaction = fm.beginTransaction();
		// replace, rather than add, means a repeated setup leaves only one alerts fragment in
		// empty_layout.
		transaction.replace(R.id.empty_layout, fragment, "alerts_fragment");
		transaction.commit();
	}

	/**
	 * Sets the given ImageView to the logo matching the region abbreviation's index in the sorted
	 * region_abbrev array. An unknown abbreviation gives index -1 and the default logo.
	 */
	public void changeLogo(ImageView _actionBarLogo)
	{

		String regionAbbrev = mApplication._regionAB;
		List<String> abbrevs = Arrays.asList(getResources().getStringArray(R.array.region_abbrev));
		Collections.sort(abbrevs);
		int regionID = abbrevs.indexOf(regionAbbrev);

		switch (regionID)
		{
		case 0: //Brooklyn
			_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_brooklyn));
			break;
		case 1: //The Bronx
			_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_bronx));
			break;
		case 2: //Connecticut
			_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_connecticut));
			break;
		case 3: //Hudson Valley
			_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_hudsonvalley));
			break;
		case 4: //Long Island
			_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_longisland));
			break;
		case 5: //New Jersey
			_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_newjersey));
			break;
		case 6: //Westchester
			_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.logo_news12_westchester));
			break;
		default: //Default to News 12 logo if something goes wrong
			_actionBarLogo.setImageDrawable(getResources().getDrawable(R.drawable.news12_logo));
			break;
		}
	}

	/**
	 * Finishes and then overrides the transition, so the screen slides out to the right.
	 */
	public void finished()
	{
		super.finish();
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
			comScore.onEnterForeground();
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
			comScore.onExitForeground();
	}
}
