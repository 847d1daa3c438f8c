/*
 * Base activity for the app's screens that works out whether the app really paused or went to the
 * background, or only moved between its own activities, using public flags set from lifecycle
 * callbacks, back presses, finish and startActivityForResult. onPause and onStop use window focus
 * and those flags to decide whether to notify PSDMVolleyBoss and save a timestamp in shared
 * preferences. onStart and onResume read the timestamp back and, when the auto-update resource is
 * true, refresh content in place or restart the app, depending on how much time has passed. It
 * also sends pending deep-link content held on the application object to the matching activity,
 * manages one shared progress dialog, and asks for phone and storage permissions before acting.
 * Subclasses hook in through setupActivityView, setupActivity, terminate and loadDeepSection.
 */
package com.sollario.phone.news12.activities;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMErrorHandler;
import com.example.news12volleydownloader.PSDMStartupDownloader;
import com.example.news12volleydownloader.PSDMVolleyBoss;
import com.example.news12volleydownloader.customobjects.CO_HeadlinesItem;
import com.example.news12volleydownloader.customobjects.CO_ImageGalleryAlbumItem;
import com.example.news12volleydownloader.customobjects.CO_NavigationItem;
import com.example.news12volleydownloader.customobjects.CO_SectionFront;
import com.example.news12volleydownloader.customobjects.CO_StoryItem;
import com.sollario.httputils.PS_HttpUtils;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.components.FollowArticleHeadService;
import com.sollario.phone.news12.components.Listeners;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sollario.phone.news12.fragments.Fragment_Facebook;
import com.sollario.phone.news12.fragments.Fragment_Features;
import com.sollario.phone.news12.fragments.Fragment_Info;
import com.sollario.phone.news12.fragments.Fragment_Photos_Videos;
import com.sollario.phone.news12.fragments.Fragment_Scores;
import com.sollario.phone.news12.fragments.Fragment_Search;
import com.sollario.phone.news12.fragments.Fragment_Settings;
import com.sollario.phone.news12.fragments.Fragment_SpecialAdverts;
import com.sollario.phone.news12.fragments.Fragment_TVChannels;
import com.sollario.phone.news12.fragments.Fragment_Traffic;
import com.sollario.phone.news12.fragments.Fragment_Twitter;
import com.sollario.phone.news12.fragments.Fragment_ViewPager;
import com.sollario.phone.news12.fragments.Fragment_Weather;
import com.sollario.phone.news12.fragments.Fragment_Webview;
import com.sollario.phone.news12.imagegallery.ImageGalleryV2;
import com.sollario.phone.news12.videoplayer.Activity_Video;
import com.sentinelbd.news12.R;
import com.urbanairship.UAirship;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;

public class BaseActivity extends FragmentActivity {

    /**
     * Request code for child activities started from here. onActivityResult treats a result under
     * this code as the child asking this activity to refresh or restart content (see the non-main
     * branch of redownloadContent).
     */
    public static final int REFRESH_KILL = 5891;

    /**
     * Assigned in onCreate after setupActivityView runs. isApplicationAlive treats a null value as
     * not alive.
     */
    protected News12Application mApplication;
    public String _activityName;

    /**
     * Request codes passed to ActivityCompat.requestPermissions. PERMISSIONS_TELEPHONE and
     * PERMISSIONS_STORAGE are the ones used by PhoneCallMade and iSendOpenAttempt below.
     */
    protected final int PERMISSIONS_READCONTACTS = 12;
    protected final int PERMISSIONS_LOCATIONS = 34;
    protected final int PERMISSIONS_TELEPHONE = 78;
    protected final int PERMISSIONS_STORAGE = 56;
    protected final int PERMISSIONS_OVERLAY = 2134;

    /**
     * Set once the user has dismissed the rationale dialog. After that, requests skip the
     * rationale and go straight to the system prompt for the life of this activity instance.
     */
    protected boolean mPermissionsAlertDisplayed = false;

    /**
     * When true, loadDeepLinkStubs finishes this activity instead of opening the pending item, and
     * leaves the item set on the application.
     */
    public boolean isDeepLink = false;

    /**
     * Created lazily by showUpdateDialog and reused, so the message given on the first call stays
     * on later calls.
     */
    private ProgressDialog _spinnerDialog = null;

    /**
     * Set by applicationdidenterbackground only when the app is judged to have left the
     * foreground. Consumed by applicationWillEnterForeground in onStart.
     */
    public boolean isAppWentToBg = false;
    /**
     * Set in onStart after a return from the background, so the onResume that follows skips its
     * own pause-return check. The same return is not tested twice.
     */
    public boolean hasRefeshBeenActivated = false;
    /**
     * Mirrors onWindowFocusChanged. onPause counts a pause only while the window is focused, and
     * onStop counts backgrounding only while it is not.
     */
    public boolean isWindowFocused = false;
    public boolean isMenuOpened = false;
    /**
     * Set on back press in non-main activities so onWindowFocusChanged can keep isWindowFocused
     * true when the back press takes focus away.
     */
    public boolean isBackPressed = false;
    /**
     * Set by every finish() call, so the pause and stop of a finishing activity are never reported
     * as the app leaving.
     */
    public boolean isKillSwitch = false;
    /**
     * Raised before another activity of the app is launched, so this activity's coming pause and
     * stop are ignored. Cleared again in onStart.
     */
    public boolean hasOpenedNewActivity = false;
    /**
     * Raised together with hasOpenedNewActivity when the header service tap opens AlertsActivity.
     */
    public boolean hasOpenedAlerts = false;
    /**
     * Set by applicationHasBeenPaused for a counted pause. Consumed in onResume to run the shorter
     * pause-based refresh check.
     */
    public boolean hasAppBeenPaused = false;
    /**
     * Set by refreshAppToStart just before the splash screen is started in a fresh task.
     */
    public boolean refreshKill = false;


    @Override
    protected void onStart() {
        // The foreground check runs before super.onStart so the flags are settled before onResume
        // reads them.
        applicationWillEnterForeground();
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Relies on mApplication having been assigned in onCreate. If the application is not
        // initialized and no pre-login flow is running, the activity closes itself.
        if(isApplicationAlive() == false && mApplication.preLogin == false) {
            //We have been closed with the application.  Close down.
            relaunchApp();
        }
        // The two branches exclude each other. If onStart already handled a background return,
        // only its marker is cleared here. Otherwise a counted pause compares against the pause
        // timestamp instead.
        if(hasRefeshBeenActivated){
            hasRefeshBeenActivated = false;
        }
        else if(hasAppBeenPaused){
            hasAppBeenPaused = false;
            PSDMVolleyBoss.applicationForeground(getApplicationContext());
            // The auto-update switch is a string resource read with Boolean.parseBoolean. Any
            // value other than "true" (in any letter case) turns off both refresh checks.
            if (Boolean.parseBoolean(getResources().getString(R.string.new12_core_autoupdate))) {
                applicationUnpausedExtras();
            }
        }
        // Only when UAirship is flying, a listener is installed on the application for taps on the
        // floating header service. Each resume replaces it, so the most recently resumed activity
        // handles the tap: it opens AlertsActivity and stops FollowArticleHeadService.
        if (UAirship.isFlying()) {
            mApplication.mHeaderServiceWatcher = new Listeners.headerServiceWatcher() {
                @Override
                public void onServiceClicked() {
                    try {
                        if (getCurrentActivity() != null) {
                            // The flags are raised before startActivity so this activity's pause
                            // and stop during the transition are not taken as the app leaving.
                            hasOpenedNewActivity = true;
                            hasOpenedAlerts = true;
                            Intent intent = new Intent(getCurrentActivity(), AlertsActivity.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                            stopService(new Intent(BaseActivity.this, FollowArticleHeadService.class));
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            };

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs after super.onPause, while isWindowFocused still holds the value from the last
        // focus change.
        applicationHasBeenPaused();
    }

    @Override
    protected void onStop() {
        super.onStop();

        // After super.onStop this checks whether the app as a whole went to the background, not
        // just this activity.
        applicationdidenterbackground();
    }

    @Override
    protected void onDestroy() {
        // Logged at error level so the destroy shows up in filtered logs; there is no cleanup here
        // beyond super.
        Log.e("AppCore", "BA - onDestroy");
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try{
            // setupActivityView runs before mApplication is assigned, so subclass overrides must
            // not use the application reference. Any exception anywhere in onCreate is printed and
            // swallowed, not thrown.
            setupActivityView();
            mApplication = (News12Application) getApplicationContext();
            if(isApplicationAlive() == false) {
                //We have been closed with the application.  Close down.
                relaunchApp();
            }else{
                // setupActivity runs only when the application is alive. After a relaunch it is
                // never called.
                setupActivity(savedInstanceState);
            }

        }catch (Exception e){
            e.printStackTrace();
        }

    }

    /**
     * Empty hook for subclasses. It is the first step of onCreate.
     */
    public void setupActivityView(){}

    protected void relaunchApp(){
        // The isFinishing guard keeps terminate and finish from running twice when both onCreate
        // and onResume detect a dead application.
        if(!isFinishing()){
            Log.d("AppCore", "Relaunching " + _activityName);
            int backstackEntries = getSupportFragmentManager().getBackStackEntryCount();
            if (backstackEntries > 0) {
                // Only logs back-stack indices from count-1 down to 1; entry 0 is not logged and
                // nothing is popped.
                for (int i = backstackEntries - 1; i > 0; i--) {
                    Log.d("AppCore", "Entry: " + i);
                }
            }
            terminate();
            // The flag is raised before finish; finish also sets isKillSwitch. Together they keep
            // the closing activity's pause and stop from being reported.
            hasOpenedNewActivity = true;
            finish();
        }
    }

    /**
     * Empty hook, called from onCreate only after isApplicationAlive returned true.
     */
    public void setupActivity(Bundle savedInstanceState){}




    //region Minimising and Refresh Code

    private void applicationWillEnterForeground(){
        try{
            // Only a return after applicationdidenterbackground set isAppWentToBg gets here.
            // hasAppBeenPaused is cleared because the background timestamp, not the pause
            // timestamp, decides the refresh.
            if(isAppWentToBg){
                isAppWentToBg = false;
                hasRefeshBeenActivated = true;
                hasAppBeenPaused = false;
                PSDMVolleyBoss.applicationForeground(getApplicationContext());
                if (Boolean.parseBoolean(getResources().getString(R.string.new12_core_autoupdate))){
                    applicationReturnedExtras();
                }
            }
            // Coming back from a launched activity clears the flag, so later pauses and stops of
            // this activity count again.
            if(hasOpenedNewActivity){
               hasOpenedNewActivity = false;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void applicationHasBeenPaused(){
        // Stops the audio service on every pause unless the application reports the streamer as
        // playing.
        if(mApplication.getAudioStreamerPlaying() == false){
            mApplication.stopAudioService();
        }

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        Log.e("seiji", "isWindowFocused: " + isWindowFocused + " & " +
                "isKillSwitch: " + isKillSwitch + " & " +
                "hasOpenedNewActivity: " + hasOpenedNewActivity + " & "
                + "isScreenOn: " + pm.isScreenOn());
        // A pause counts only while the window still had focus, the activity is not finishing and
        // no activity of the app is being opened. Otherwise the pause is part of moving inside the
        // app.
        if(isWindowFocused && !isKillSwitch && !hasOpenedNewActivity){
            hasAppBeenPaused = true;
            PSDMVolleyBoss.applicationPaused();
            applicationPausedExtras();
        }
    }

    public void applicationPausedExtras(){
        try {
            // Mode 0 is Context.MODE_PRIVATE. commit writes synchronously, so the timestamp is
            // stored before the pause returns.
            SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_name), 0);
            SharedPreferences.Editor spEdit = sp.edit();
            long currentTime = System.currentTimeMillis();
            // The pause moment in epoch milliseconds. applicationUnpausedExtras compares against
            // it.
            spEdit.putLong("refreshpausedtime", currentTime);
            spEdit.commit();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void applicationdidenterbackground(){
        try{
            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            Log.e("seiji", "isWindowFocused: " + isWindowFocused + " & " +
                    "isKillSwitch: " + isKillSwitch + " & " +
                    "hasOpenedNewActivity: " + hasOpenedNewActivity + " & "
                    + "isScreenOn: " + pm.isScreenOn());
            // The opposite focus test from onPause: an unfocused window is treated as the user
            // leaving the app, unless the activity is finishing or has opened another activity of
            // the app.
            if(!isWindowFocused && !isKillSwitch && !hasOpenedNewActivity){
                if(mApplication.isInTraffic){
                    //They are closing the app in the traffic section so make them rerun the traffic
                    //update when they return
                    mApplication.wasBackgrounded = true;
                }

                // Marks the return for onStart, tells PSDMVolleyBoss, stores the timestamp and
                // stops the floating header service.
                isAppWentToBg = true;
                PSDMVolleyBoss.applicationBackground();
                applicationExitedExtras();
                stopService(new Intent(BaseActivity.this, FollowArticleHeadService.class));
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void applicationExitedExtras() {
        try{
            SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_name), 0);
            long currentTime = System.currentTimeMillis();
            SharedPreferences.Editor spEdit = sp.edit();
            // Stored under a different key from the pause time, so a background return and a pause
            // return each measure from their own event.
            spEdit.putLong("reloaddownloadtime", currentTime);
            spEdit.commit();
            Log.e("seiji", "setRedownloadTime: " + currentTime);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void applicationUnpausedExtras(){
        try {
            SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_name), 0);
            // Thresholds: 1000*60*60*2 = 7,200,000 ms (2 h) and 1000*60*30 = 1,800,000 ms (30
            // min). For example, a gap of 45 min (2,700,000 ms) fails the first test and passes
            // the second, so redownloadContent(true) refreshes in place. A gap of 3 h calls
            // redownloadContent(false) for a full restart. Under 30 min nothing happens.
            if(sp.contains("refreshpausedtime")){
                long savedTime = sp.getLong("refreshpausedtime", -1);
                // -1 is the default for a missing value, so an absent or -1 entry skips the check.
                if(savedTime != -1 ) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - savedTime >= 1000*60*60*2) {
                        redownloadContent(false);
                    } else if (currentTime - savedTime >= 1000*60*30) {
                        redownloadContent(true);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void applicationReturnedExtras(){
        try {
            SharedPreferences sp = getSharedPreferences(getString(R.string.shared_pref_name), 0);
            if(sp.contains("reloaddownloadtime")){
                long savedTime = sp.getLong("reloaddownloadtime", -1);
                if(savedTime != -1 ) {
                    long currentTime = System.currentTimeMillis();
                    // Same thresholds as the pause path, measured from the time the app went to
                    // the background. Both products fit in an int, and the comparison with the
                    // long difference widens them.
                    if (currentTime - savedTime >= 1000*60*60*2) {
                        redownloadContent(false);
                    } else if (currentTime - savedTime >= 1000*60*30) {
                        redownloadContent(true);
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void redownloadContent(final boolean isMinimiseReturn){
        try {
            // Only MainActivity does the work. Any other activity finishes with RESULT_OK and the
            // request in its extras, and the activity that started it with REFRESH_KILL calls this
            // again from onActivityResult. The request passes down the stack until it reaches
            // MainActivity.
            if(this instanceof MainActivity) {
                if(isMinimiseReturn){
                    // The region is normalized by lowercasing with the ENGLISH locale and removing
                    // spaces, for example "Some Region" becomes "someregion".
                    String regionLowered = mApplication._region.toLowerCase(Locale.ENGLISH).replace(" ", "");
                    // The downloader starts at once with the navigation URL. On success the new
                    // navigation and section fronts are stored before the page is rebuilt. On
                    // failure the error is reported and the current page is rebuilt anyway from
                    // the data already held.
                    final PSDMStartupDownloader regionChanger = PSDMVolleyBoss.changeRegion(getString(R.string.navigation_url), regionLowered, new PSDMStartupDownloader.PSDMStartupListener() {
                        @Override
                        public void completelyFinished(ArrayList<CO_NavigationItem> navi, ArrayList<CO_SectionFront> sectionFronts) {
                            mApplication.updateData(navi, sectionFronts);
                            // After 1000 ms the dialog is closed and the visible screen is rebuilt
                            // against the updated application data.
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissUpdateDialog();
                                    refreshPageDone();
                                }
                            }, 1000);
                        }

                        @Override
                        public void downloadCancelled() {
                        }

                        @Override
                        public void downloadFailed(DownloaderException error) {
                            News12ErrorHandler.handleVolleyError(mApplication, error);
                            new android.os.Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    dismissUpdateDialog();
                                    refreshPageDone();
                                }
                            }, 1000);
                        }
                    });
                    // The dialog opens after the download has started. Cancelling it dismisses it
                    // and calls cancelStartup. The cancel callback above is empty, so no rebuild
                    // is scheduled from here.
                    showUpdateDialog(getString(R.string.Refreshing), new android.content.DialogInterface.OnCancelListener() {
                        public void onCancel(android.content.DialogInterface dialog) {
                            dialog.dismiss();
                            regionChanger.cancelStartup();

                        }
                    });
                }else{
                    // A gap of two hours or more, or a false argument passed up from a child,
                    // restarts the whole app from the splash screen.
                    BaseActivity.this.refreshAppToStart();
                }

            }else {
                Intent returnIntent = new Intent();
                // These two extras are what onActivityResult reads under REFRESH_KILL in the
                // parent activity.
                returnIntent.putExtra("refreshApplication", true);
                returnIntent.putExtra("refreshOrReset", isMinimiseReturn);
                setResult(Activity.RESULT_OK, returnIntent);
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void refreshPageDone() {
        try{
            // Reached only from redownloadContent's MainActivity branch, which makes the
            // MainActivity casts hold. The current fragment is taken before
            // destroyFragmentBackStack so the visible screen is still known.
            Fragment currentFrag = ((MainActivity)this).mCurrentFragment;
            ((MainActivity)this).destroyFragmentBackStack();

            if(currentFrag instanceof Fragment_ViewPager || currentFrag instanceof Fragment_Features){
                // The selected drawer indices are used on the newly downloaded _navigationItems.
                // If an index is past the end of the new list, the exception is printed by the
                // catch and the screen is not rebuilt.
                int mainP = ((MainActivity)this).mNavigationDraw.mSelectedMainIndex;
                int subP = ((MainActivity)this).mNavigationDraw.mSelectedSubIndex;
                CO_NavigationItem mainItem = mApplication._navigationItems.get(mainP);
                if(currentFrag instanceof Fragment_ViewPager){
                    Fragment_ViewPager currentFragment = (Fragment_ViewPager)currentFrag;
                    // A pager with no single section is rebuilt from scratch. Special-project and
                    // advertising main items hold their own pager index; other items take it from
                    // the selected subsection.
                    if(currentFragment.singleSection == null){
                        Integer viewPI;
                        if(mainItem._type.equalsIgnoreCase("specialproject") || mainItem._type.equalsIgnoreCase("specialprojectb") || mainItem._type.equalsIgnoreCase("advertising")){
                            viewPI = mainItem._viewPagerIndex;
                        }
                        else{
                            CO_NavigationItem subItem = mainItem._subsections.get(subP);
                            viewPI = subItem._viewPagerIndex;
                        }
                        // A missing index falls back to 0, so the rebuilt pager opens on its first
                        // page.
                        if(viewPI == null){
                            viewPI = 0;
                        }
                        Fragment_ViewPager fvp = new Fragment_ViewPager();
                        Bundle args = new Bundle();
                        args.putInt("ViewPagerIndex", viewPI);
                        fvp.setArguments(args);
                        ((MainActivity)this).changeFragment(fvp, 0, 0);
                        ((MainActivity)this).mNavigationDrawer.closeDrawer(Gravity.LEFT);
                    }
                    else{
                        // A pager showing one section is refreshed by downloading again according
                        // to the section's type.
                        CO_SectionFront sF = currentFragment.singleSection;
                        if(sF._type.equalsIgnoreCase("specialproject") || sF._type.equalsIgnoreCase("specialprojectb")){
                            ((MainActivity)this).downloadSpecial(mainItem);
                        }
                        else if(sF._type.equalsIgnoreCase("advertising")){
                            ((MainActivity)this).downloadAdvertising(mainItem);
                        }
                        else{
                            CO_NavigationItem subItem = mainItem._subsections.get(subP);
                            ((MainActivity)this).downloadSingleSectionFront(subItem, false);
                        }
                    }
                }
                else{
                    // The features screen is downloaded again from the selected subsection's link
                    // and title.
                    CO_NavigationItem subItem = mainItem._subsections.get(subP);
                    ((MainActivity)this).downloadFeature(subItem._link, subItem._title, false);
                }
            }
            else if(currentFrag instanceof Fragment_SpecialAdverts)
            {
                int mainP = ((MainActivity)this).mNavigationDraw.mSelectedMainIndex;
                CO_NavigationItem mainItem = mApplication._navigationItems.get(mainP);
                // The main item is passed whole to downloadAdvertising; its link is read into a
                // local only.
                String s = mainItem._link;
                ((MainActivity)this).downloadAdvertising(mainItem);
            }
            else if(currentFrag instanceof Fragment_Scores) {
                ((Fragment_Scores) currentFrag).downloadScoreData(false);
            }
            else if(currentFrag instanceof Fragment_Weather)
            {
                // The application flag is set before the weather download so the fragment sees it
                // during the refresh.
                mApplication.isWeatherFT = true;
                ((Fragment_Weather)currentFrag).downloadWeather(true);
            }
            else if(currentFrag instanceof Fragment_Traffic)
            {
                ((Fragment_Traffic)currentFrag).updateTraffic();
            }
            else if(currentFrag instanceof Fragment_Facebook){
                ((Fragment_Facebook)currentFrag).downloadFacebook();
            }
            else if(currentFrag instanceof Fragment_Twitter){
                ((Fragment_Twitter)currentFrag).download();
            }
            else if(currentFrag instanceof Fragment_Search){
                // Search results are left as they are
            }
            else if(currentFrag instanceof Fragment_Photos_Videos){
                ((Fragment_Photos_Videos)currentFrag).onPulltoRefreshPulled(((Fragment_Photos_Videos)currentFrag).vidGrid);
            }
            else if(currentFrag instanceof Fragment_TVChannels){
                ((Fragment_TVChannels)currentFrag).backButton();
                ((MainActivity)this).backFromTVChannels();
            }
            else if(currentFrag instanceof Fragment_Settings || currentFrag instanceof Fragment_Info){
                ((MainActivity)this).destroyFragmentBackStack();
                ((MainActivity)this).changeRegionDisplayFragment();
            }
            else if(currentFrag instanceof Fragment_Webview){
                ((Fragment_Webview)currentFrag).refreshWebview();
            }
        }catch (Exception e){
            // Every branch shares this one catch, so a failure while rebuilding leaves the screen
            // as it was after destroyFragmentBackStack.
            e.printStackTrace();
        }
    }

    public void refreshAppToStart(){
        try{
            ((MainActivity)this).destroyFragmentBackStack();
            refreshKill = true;
            Intent splashIntent = new Intent(BaseActivity.this, mApplication.getSplashClass());
            // Start in a fresh task, closing all the Activities
            splashIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

            // Extra that tells the splash screen this start is a restart.
            splashIntent.putExtra("appRestarted", true);
            startActivity(splashIntent);
        }catch(Exception e)
        {
            e.printStackTrace();
        }

    }

    //endregion

    //region Default Activity Overrides

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // After a back press in a non-main activity, the focus loss is recorded as focused.
        // onStop's background test needs an unfocused window, so a back navigation is not taken as
        // leaving the app.
        isWindowFocused = hasFocus;

        if(isBackPressed){
            if(!hasFocus){
                isBackPressed = false;
                isWindowFocused = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // In MainActivity the flag stays false, so its focus loss is recorded unchanged.
        if (!(this instanceof MainActivity)) {
            isBackPressed = true;
        }
        Log.d("AppCore", "onBackPressed " + isBackPressed + "-" + this.getLocalClassName());
        super.onBackPressed();
    }

    @Override
    public void finish() {
        // Runs on every finish, including the redownload, relaunch and deep-link paths, so later
        // pause and stop callbacks are not reported.
        isKillSwitch = true;
        Log.d("AppCore", "finish() " + isKillSwitch + "-" + this.getLocalClassName());
        super.finish();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        try{
            // Every startActivityForResult raises the flag, so callers using it need not set it.
            // Plain startActivity calls in this class set it by hand.
            hasOpenedNewActivity = true;
        }catch (Exception e){
            e.printStackTrace();
        }
        super.startActivityForResult(intent, requestCode);
    }

    protected boolean isApplicationAlive(){
        try{
            Log.d("AppCore", "application: " + mApplication);
            // DeepLinkParser counts as alive even before the application is initialized. A null
            // application is never alive.
            if(mApplication != null && (mApplication.isInitialized || this instanceof DeepLinkParser)) return true;
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Empty hook that relaunchApp calls just before finish.
     */
    public void terminate(){}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            switch (requestCode) {
                case REFRESH_KILL:
                    // Missing extras read as false, so a result without refreshApplication does
                    // nothing. refreshOrReset is passed on unchanged; in a non-main activity this
                    // finishes that activity too and sends the request further down.
                    if (data != null && data.getExtras() != null) {
                        boolean refreshApplication = data.getExtras().getBoolean("refreshApplication");
                        boolean refreshOrReset = data.getExtras().getBoolean("refreshOrReset");
                        if (refreshApplication) {
                            redownloadContent(refreshOrReset);
                        }
                    }
                    break;
                default:
                    // Only other request codes reach super. Results under REFRESH_KILL stop here.
                    super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //endregion

    //region DEEP LINK METHODS

    protected void checkDeepLinkStatus(){
        try {
            // There are three states. A deep-link download still running shows a spinner and
            // registers a listener for the application to call when it ends. An earlier failure is
            // shown. Otherwise the pending content opens at once.
            if(mApplication.mDeepActivated){
                final ProgressDialog spinner = new ProgressDialog(this);
                spinner.setMessage(getString(R.string.loading));
                // Cancelling only dismisses the spinner. The listener stays registered, so the
                // content still opens when the download ends.
                spinner.setCancelable(true);
                spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                    }
                });
                spinner.show();

                mApplication.mDeepLinkMainListener = new Listeners.DeepLinkMainListener() {
                    @Override
                    public void deepLinkFinished(DownloaderException error) {
                        try {
                            spinner.dismiss();
                            if(error != null){
                                deepError(error);
                            }
                            else {
                                loadDeepLinkStubs();
                                // On success the listener is cleared after loading so the
                                // application does not call back into this activity again.
                                mApplication.mDeepLinkMainListener = null;
                            }
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                };
            }
            else if(mApplication.mDeepError != null){
                deepError(mApplication.mDeepError);
            }
            else{
                loadDeepLinkStubs();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void deepError(DownloaderException error){
        try {
            // The error is turned into a user message by PSDMErrorHandler.
            String report = PSDMErrorHandler.downloadErrorToUserMessage(BaseActivity.this, error);

            AlertDialog.Builder sure = new AlertDialog.Builder(BaseActivity.this);
            sure.setMessage(report);
            // The alert cannot be cancelled and has no buttons; it closes through the 5000 ms
            // timer posted below.
            sure.setCancelable(false);
            final AlertDialog alert = sure.create();
            alert.show();
            final Handler handler = new Handler();
            final Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    if(alert.isShowing()){
                        alert.dismiss();
                    }
                }
            };
            // An earlier dismissal removes the pending runnable so it does not run later against a
            // closed dialog.
            alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    handler.removeCallbacks(runnable);
                }
            });
            handler.postDelayed(runnable, 5000);
            // Cleared so the same error is shown only once.
            mApplication.mDeepError = null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void loadDeepLinkStubs(){
        try {
            // Pending items are checked in a fixed order: story, image gallery, media, section.
            // Each call handles only the first one set.
            if (mApplication.mDeepStory != null) {
                if(isDeepLink){
                    finish();
                }else{
                    ArrayList<CO_StoryItem> stories = new ArrayList<CO_StoryItem>();
                    stories.add(mApplication.mDeepStory);
                    ArrayList<CO_HeadlinesItem> sideBar = new ArrayList<CO_HeadlinesItem>();
                    // mDeepHeader is expected to be set with mDeepStory, because its sectionName
                    // is read below. A null header throws into the catch and nothing opens.
                    sideBar.add(mApplication.mDeepHeader);
                    Bundle args = new Bundle();
                    args.putSerializable("articles", stories);
                    args.putInt("article_num", 0);
                    args.putString("category", mApplication.mDeepHeader.sectionName);
                    args.putString("sub_category", "");
                    args.putBoolean("isDeepLink", true);
                    args.putSerializable("listcontents", sideBar);

                    hasOpenedNewActivity = true;
                    Intent article = new Intent(BaseActivity.this, ArticleActivity.class);
                    article.putExtra("args", args);
                    // Started with REFRESH_KILL so the article can pass a refresh request back
                    // here. The story and header are cleared only after the launch.
                    startActivityForResult(article, REFRESH_KILL);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

                    mApplication.mDeepStory = null;
                    mApplication.mDeepHeader = null;
                }
            } else if (mApplication.mDeepImageG != null) {
                if(isDeepLink){
                    finish();
                }
                else{
                    ArrayList<CO_ImageGalleryAlbumItem> images = mApplication.mDeepImageG.images;
                    ArrayList<String> picLinks = new ArrayList<String>();
                    ArrayList<String> picCaptions = new ArrayList<String>();
                    // The gallery is split into two parallel lists, so a path and its caption
                    // share the same index.
                    for (CO_ImageGalleryAlbumItem img : images) {
                        picLinks.add(img.image_path);
                        picCaptions.add(img.caption);
                    }
                    hasOpenedNewActivity = true;
                    Intent intent = new Intent(this, ImageGalleryV2.class);

                    intent.putStringArrayListExtra("PicLinks", picLinks);
                    intent.putStringArrayListExtra("PicCaps", picCaptions);
                    intent.putExtra("GalleryTitle", mApplication.mDeepImageG.name);
                    intent.putExtra("ShareLink", mApplication.mDeepImageG.shareLink);
                    intent.putExtra("omniData", (Serializable) mApplication.mDeepImageG.omni);
                    intent.putExtra("isDeepLink", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_bottom, R.anim.stay);
                    mApplication.mDeepImageG = null;
                }
            } else if (mApplication.mDeepMedia != null) {
                if (isDeepLink) {
                    finish();
                } else {

                    // Dispatch by content_type. "weblink" opens News12WebView. "webview",
                    // "webpage", "poll" and "quiz" open WebViewActivity, with a poll or quiz flag.
                    // Any other type is treated as video.
                    if (mApplication.mDeepMedia.content_type.equals("weblink")) {
                        hasOpenedNewActivity = true;
                        Intent webBrowser = new Intent(BaseActivity.this, News12WebView.class);
                        webBrowser.putExtra("webTitle", "News12");
                        webBrowser.putExtra("URL", mApplication.mDeepMedia.link);
                        webBrowser.putExtra("isDeepLink", true);
                        startActivityForResult(webBrowser, REFRESH_KILL);
                        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    } else if (mApplication.mDeepMedia.content_type.equals("webview") || mApplication.mDeepMedia.content_type.equals("webpage") || mApplication.mDeepMedia.content_type.equals("poll") || mApplication.mDeepMedia.content_type.equals("quiz")) {
                        hasOpenedNewActivity = true;
                        Intent intent = new Intent(BaseActivity.this, WebViewActivity.class);
                        intent.putExtra(getString(R.string.URL_KEY), mApplication.mDeepMedia.link);
                        if (mApplication.mDeepMedia.content_type.equals("poll"))
                            intent.putExtra("isPoll", true);
                        else if (mApplication.mDeepMedia.content_type.equals("quiz"))
                            intent.putExtra("isQuiz", true);
                        intent.putExtra("upDownSlide", true);
                        intent.putExtra("isDeepLink", true);
                        startActivityForResult(intent, REFRESH_KILL);
                        overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_top);
                    } else {
                        //media
                        if (PS_HttpUtils.isNetworkAvailable(BaseActivity.this)) {
                            hasOpenedNewActivity = true;
                            Bundle newBundle = new Bundle();
                            newBundle.putString("videoSection", mApplication.mDeepMedia.sectionName);
                            newBundle.putSerializable("mediaItem", mApplication.mDeepMedia);
                            newBundle.putBoolean("hasAdverts", false);
                            newBundle.putBoolean("hasFading", false);
                            newBundle.putBoolean("isDeepLink", true);
                            Intent intent = new Intent(BaseActivity.this, Activity_Video.class);
                            intent.putExtras(newBundle);
                            startActivity(intent);
                        } else {
                            Toast.makeText(BaseActivity.this, getString(R.string.offline_videos), Toast.LENGTH_SHORT).show();
                        }
                    }
                    // Cleared in every media case, including the offline toast, so the same link
                    // is not tried again.
                    mApplication.mDeepMedia = null;
                }
            } else if (mApplication.mDeepSection != null) {

                // mDeepSection is not cleared here; that is left to loadDeepSection.
                loadDeepSection();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void loadDeepSection(){
        // By default this just finishes; subclasses override it to open the section.
        finish();
    }

    //endregion



    //region Listener Extension call-back methods
    public void showUpdateDialog(String message, DialogInterface.OnCancelListener cancelListener) {
        // The message is set only when the dialog is first created. A later call with different
        // text still shows the first message.
        if (_spinnerDialog == null) {
            _spinnerDialog = new ProgressDialog(this);
            _spinnerDialog.setMessage(message);
            _spinnerDialog.setCancelable(true);
            _spinnerDialog.setCanceledOnTouchOutside(false);
        }
        // A null listener keeps whichever cancel listener was set before.
        if (cancelListener != null){
            _spinnerDialog.setOnCancelListener(cancelListener);
        }
        _spinnerDialog.show();
    }

    public void dismissUpdateDialog() {
        // Does nothing if the dialog was never created.
        if(_spinnerDialog != null)
            _spinnerDialog.dismiss();
    }
    //endregion


    //region Permissions
    public void PhoneCallMade(){
        try {
            // SDK_INT above 22 means API 23 or later, where runtime permissions apply. Older
            // versions place the call directly.
            if(Build.VERSION.SDK_INT > 22){
                if (ContextCompat.checkSelfPermission(getCurrentActivity(),
                        Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                    // The rationale is shown at most once per activity instance, before the first
                    // request. After that the system prompt is requested directly. Either way the
                    // call is not placed on this attempt.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(getCurrentActivity(),
                            Manifest.permission.CALL_PHONE) && !mPermissionsAlertDisplayed){
                        displayReasoning("Telephone", new String[]{Manifest.permission.CALL_PHONE}, PERMISSIONS_TELEPHONE);
                    }
                    else {
                        ActivityCompat.requestPermissions(getCurrentActivity(),
                                new String[]{Manifest.permission.CALL_PHONE},
                                PERMISSIONS_TELEPHONE);
                    }
                }
                else{
                    Intent callGoingOut = new Intent(Intent.ACTION_CALL);
                    // mNewNumber is parsed as-is into a Uri, so it has to be a full URI that
                    // ACTION_CALL accepts. It is reset to empty after the call starts.
                    callGoingOut.setData(Uri.parse(mApplication.mNewNumber));
                    startActivity(callGoingOut);
                    mApplication.mNewNumber = "";
                }
            }
            else{
                Intent callGoingOut = new Intent(Intent.ACTION_CALL);
                callGoingOut.setData(Uri.parse(mApplication.mNewNumber));
                startActivity(callGoingOut);
                mApplication.mNewNumber = "";
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void iSendOpenAttempt(){
        try {
            // Same permission pattern as PhoneCallMade, for external storage. ISendActivity opens
            // only when storage permission is already granted, or on API 22 and below.
            if(Build.VERSION.SDK_INT > 22){
                if (ContextCompat.checkSelfPermission(getCurrentActivity(),
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    if(ActivityCompat.shouldShowRequestPermissionRationale(getCurrentActivity(),
                            Manifest.permission.WRITE_EXTERNAL_STORAGE) && !mPermissionsAlertDisplayed){
                        displayReasoning("Storage", new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSIONS_STORAGE);
                    }
                    else {
                        ActivityCompat.requestPermissions(getCurrentActivity(),
                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                PERMISSIONS_STORAGE);
                    }
                }
                else{
                    // Flag raised before launch so this activity's pause and stop are not reported
                    // as leaving the app.
                    hasOpenedNewActivity = true;
                    Intent intent = new Intent(this, ISendActivity.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
                }
            }
            else{
                hasOpenedNewActivity = true;
                Intent intent = new Intent(this, ISendActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    protected void displayReasoning(String type, final String[] requestType, final int permission){
        try {
            // The {PERMISSION} placeholder in the resource text is replaced by the type, for
            // example "Telephone" or "Storage".
            String message = getString(R.string.permissions_reasoning).replace("{PERMISSION}", type);

            AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this);
            builder.setTitle("Permission Request Required!");
            builder.setMessage(message);

            builder.setNeutralButton("Ok", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Setting the flag on Ok means later attempts in this activity go straight to
                    // the system prompt. Dismissing the dialog without pressing Ok requests
                    // nothing.
                    mPermissionsAlertDisplayed = true;
                    if(getCurrentActivity() != null) {
                        ActivityCompat.requestPermissions(getCurrentActivity(), requestType, permission);
                    }
                }
            });
            builder.create();
            builder.show();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //endregion

    public Activity getCurrentActivity(){
        // Permission checks and the header-service listener all go through this method, so a
        // subclass can override it to make them run against a different activity.
        return this;
    }

}
