/*
 * Traffic variant of the main screen: the settings fragment, start fragment, splash class and
 * selected navigation item are swapped for traffic ones. startFragment loads start data and then,
 * on Android 6.0 and later, asks for fine location instead of loading the traffic fragment
 * directly; older versions load it at once. After that it marks navigation, starts alert downloads
 * and, if enabled, the background downloader. Back closes the drawer, lets the traffic fragment
 * handle it, steps settings back, or returns to the traffic screen.
 */
package com.sollario.phone.news12.activities;

import android.Manifest;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.view.Gravity;

import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.sollario.phone.news12.fragments.Fragment_Info;
import com.sollario.phone.news12.fragments.Fragment_Settings;
import com.sollario.phone.news12.fragments.Fragment_Traffic;
import com.sollario.phone.news12.fragments.Traffic_Fragment_Settings;

@SuppressWarnings("deprecation")
public class Traffic_MainActivity extends MainActivity
{
    @Override
    protected void setNavigationIndexes()
    {
        // Marks main navigation entry 3 as selected. It is called again after each switch back to
        // the traffic fragment.
        setSelectedMainItem(3);
    }
    
    @Override
    protected Fragment_Settings getSettingsFragment()
    {
        return new Traffic_Fragment_Settings();
    }

    @Override
    public void changeFragment()
    {
        // Switches only when the traffic fragment is not already showing, so repeated calls do not
        // rebuild it. The zero arguments are passed to changeFragment unchanged.
        if(!(mCurrentFragment instanceof Fragment_Traffic))
        {
            changeFragment(getStartFragment(), 0, 0);
            setNavigationIndexes();
        }
    }
    
    @Override
    protected void getStartData(StartDataLoaded listener)
    {
        super.getStartData(listener);
    }
    
    @Override
    protected void changeRegionDisplayFragment()
    {
        // A region change reruns the whole start sequence and then closes the drawer.
        startFragment();
        mNavigationDrawer.closeDrawer(Gravity.LEFT);
    }
    
    @Override
    protected void startFragment()
    {
        getStartData(new StartDataLoaded() {
            @Override
            public void success() {
                // In the runtime-permission branch, loadTrafficFragment is not called here.
                if (Build.VERSION.SDK_INT > 22) {
                    if (ActivityCompat.shouldShowRequestPermissionRationale(getCurrentActivity(), Manifest.permission.ACCESS_FINE_LOCATION) && !mPermissionsAlertDisplayed) {
                        displayReasoning("Location", new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_LOCATIONS);
                    } else {
                        ActivityCompat.requestPermissions(getCurrentActivity(), new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, PERMISSIONS_LOCATIONS);
                    }
                }
                else
                    loadTrafficFragment();
                setNavigationIndexes();
                startDownloadingAlerts();
                updateIsend();
                if(bgDownloaderOn) PSDMVolleyBoss.startBackgroundDownloader(mApplication._navigationItems, mApplication._sectionFronts, mApplication._alertItems);
            }
        });
    }
    
    @Override
    protected Fragment getStartFragment()
    {
		Fragment_Traffic traf = new Fragment_Traffic();
		Bundle args = new Bundle();
		// Requires at least two navigation items, because the one at index 1 is passed as
		// "liveVideo".
		args.putSerializable("liveVideo", mApplication._navigationItems.get(1));
		traf.setArguments(args);
        return traf;
    }
    
    @Override
    protected Class getSplashActivity()
    {
        return Traffic_SplashActivity.class;
    }
    
    @Override
    public void onBackPressed()
    {
        try
        {
            if(mNavigationDrawer.isDrawerOpen(Gravity.LEFT)) mNavigationDrawer.closeDrawer(Gravity.LEFT);
            else if (mCurrentFragment instanceof Fragment_Traffic)
			{
                // onBackButton returning false means the fragment had nothing to go back to, so
                // the activity closes.
                if(!((Fragment_Traffic)mCurrentFragment).onBackButton())finish();
			}
            else if (mCurrentFragment instanceof Traffic_Fragment_Settings)
			{
            	// More than one flipper child means a settings sub-page is open, so Back steps
            	// back within settings.
            	if(((Fragment_Settings)mCurrentFragment).viewFlipper.getChildCount() > 1)
            	{
            		((Fragment_Settings)mCurrentFragment).onBackBtnPressed();
            	}
            	else
            	{
            		 changeFragment();
            	}
			}
			else if (mCurrentFragment instanceof Fragment_Info)
            {
                // Reselects the saved main navigation item before returning to the traffic
                // fragment.
                mNavigationDraw.mainItemSelected(naviMainSelectedIndex);
                changeFragment();
            }
            else
            {
                finish();
            }
        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }    
    }
}
