/*
 * Hosts Fragment_ArticleGallery in a bare layout, passing through the "args" bundle and marking
 * the screen as a deep link when the bundle has an "isDeepLink" key. Phone calls use the number
 * held in mApplication.mNewNumber. On API 23 and later, PhoneCallMade first checks the CALL_PHONE
 * permission, then either calls straight away, shows a rationale, or requests the permission.
 * onRequestPermissionsResult completes or drops the call. After a call is started the number is
 * cleared, and it is also cleared when permission is denied in onRequestPermissionsResult, so it
 * is not reused. onResume resumes any pending deep link held on the application.
 */
package com.sollario.phone.news12.activities;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.comscore.analytics.comScore;
import com.sollario.phone.news12.fragments.Fragment_ArticleGallery;
import com.sentinelbd.news12.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ArticleActivity extends BaseActivity
{

	/**
	 * Request code tying the CALL_PHONE request to its branch in onRequestPermissionsResult.
	 */
	protected final int PERMISSIONS_TELEPHONE = 78;

	@Override
	public void setupActivityView()
	{
		setContentView(R.layout.clean_slate_activity);
	}

	@Override
	public void setupActivity(Bundle savedInstanceState)
	{
		_activityName = "Article";
		Bundle bun = getIntent().getBundleExtra("args");
		// Only the key's presence matters; its value is never read.
		if(bun != null && bun.containsKey("isDeepLink"))
			isDeepLink = true;
		FrameLayout dfpView = (FrameLayout)findViewById(R.id.dfp_ad);
		dfpView.setVisibility(View.GONE);

		Fragment fragment = new Fragment_ArticleGallery();
		FragmentManager fm = this.getSupportFragmentManager();

		if( bun != null )
			fragment.setArguments(bun);

		FragmentTransaction transaction = fm.beginTransaction();
		transaction.replace(R.id.empty_layout, fragment, "articles_fragment");
		transaction.commit();
	}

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
	 * Starts a call to mApplication.mNewNumber, parsed as a URI. Runtime permission checks only
	 * apply above API 22.
	 */
	@Override
	public void PhoneCallMade()
	{
		try
		{
			if (Build.VERSION.SDK_INT > 22)
			{
				if (ContextCompat.checkSelfPermission(this.getCurrentActivity(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED)
				{
					// The rationale is shown only when the system says one is due and none is
					// already on screen; otherwise the permission is requested directly.
					if (ActivityCompat.shouldShowRequestPermissionRationale(this.getCurrentActivity(), Manifest.permission.CALL_PHONE) && !mPermissionsAlertDisplayed)
					{
						displayReasoning("Telephone", new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_TELEPHONE);
					}
					else
					{
						// No explanation needed, we can request the permission.
						ActivityCompat.requestPermissions(this.getCurrentActivity(), new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_TELEPHONE);
					}
				}
				else
				{
					Intent callGoingOut = new Intent(Intent.ACTION_CALL);
					callGoingOut.setData(Uri.parse(mApplication.mNewNumber));
					startActivity(callGoingOut);
					// Clearing the number after dialing stops a later call from reusing it.
					mApplication.mNewNumber = "";
				}
			}
			else
			{
				Intent callGoingOut = new Intent(Intent.ACTION_CALL);
				callGoingOut.setData(Uri.parse(mApplication.mNewNumber));
				startActivity(callGoingOut);
				mApplication.mNewNumber = "";
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Callers see result code 50 only when refresh is true. The reverse animation runs either way.
	 */
	public void finishWithResult(boolean refresh)
	{
		if(refresh)
			setResult(50);

		super.finish();
		overridePendingTransition(R.anim.animation_leave_back, R.anim.animation_enter_back);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			case PERMISSIONS_TELEPHONE:
			{
				try
				{
					// An empty grantResults array is treated the same as a denial.
					if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
					{
						Intent callGoingOut = new Intent(Intent.ACTION_CALL);
						callGoingOut.setData(Uri.parse(mApplication.mNewNumber));
						startActivity(callGoingOut);
						mApplication.mNewNumber = "";
					}
					else
					{
						// Permission denied, drop the pending number
						mApplication.mNewNumber = "";
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
			comScore.onEnterForeground();

		// Deep-link handling runs only when at least one of the four pending deep-link targets on
		// the application is set.
		if(mApplication.mDeepStory != null || mApplication.mDeepImageG != null || mApplication.mDeepMedia != null || mApplication.mDeepSection != null)
			checkDeepLinkStatus();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore)))
			comScore.onExitForeground();
	}
}
