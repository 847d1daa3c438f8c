/*
 * Hosts the traffic-camera screens in one container and swaps fragments as the user moves between
 * the options screen, the around-me and saved-camera lists, location selection and single-camera
 * views. In setupActivity, each branch places the options fragment first. When a launch bundle is
 * present, it also loads the saved and nearby camera lists, and a camera index in that bundle
 * pushes the around-me flow straight away. The two lists camsAround and myCameras are shared state
 * handed to every fragment built here, so they must be filled before changeToList runs. A banner
 * ad is built during setup, resumed and paused with the activity, and torn down in onDestroy. Back
 * presses pop the fragment stack unless the activity was opened in solo mode.
 */
package com.sollario.phone.news12.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.comscore.analytics.comScore;
import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.example.news12volleydownloader.playlistcomponents.PlaylistGetItems;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.sollario.phone.news12.News12Application;
import com.sollario.phone.news12.components.AdRequestManager;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.fragments.Fragment_CameraAroundMe;
import com.sollario.phone.news12.fragments.Fragment_CameraOptions;
import com.sollario.phone.news12.fragments.Fragment_MyCamera;
import com.sollario.phone.news12.fragments.Fragment_Select_Camera_Location;
import com.sollario.phone.news12.fragments.Fragment_TrafficCamera;
import com.sentinelbd.news12.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;

/**
 * Implements the options fragment's callback, so each screen change is a replace transaction on
 * the empty_layout container with the tag "traffic_frag".
 */
public class TrafficCameraListActivity extends BaseActivity implements Fragment_CameraOptions.ChangeToSubCameraList
{
    private News12ActionBar _actionBar;
    /**
     * -1 means no camera was preselected. Any other value from the launch bundle opens the
     * around-me flow on top of the options screen.
     */
    private int camIndex = -1;
    private PublisherAdView _advert;
    private FrameLayout _advertContainer;
    /**
     * Nearby cameras read by loadCameraData. The list is empty when the cache file is absent, and
     * stays null when no bundle arrived or the read failed.
     */
    private ArrayList<CO_TrafficCam> camsAround;
    /**
     * Saved cameras from PlaylistGetItems, or from the bundle's "myTrafficCams" when that lookup
     * gives null or an empty list. Stays null without a launch bundle.
     */
    private ArrayList<CO_TrafficCam> myCameras;
    /**
     * Created lazily by showHideDialog and reused on later calls.
     */
    private ProgressDialog _spinner;

    @Override
    public void setupActivityView()
    {
        // The empty layout supplies the empty_layout container used by every fragment transaction,
        // as well as the action bar and the dfp_ad frame looked up in setupActivity.
        setContentView(R.layout.activity_empty);
    }


    @Override
    public void setupActivity(Bundle savedInstanceState)
    {
        // Any exception here, such as a missing view, is only printed, and every later step is
        // skipped, including the ad.
        try {

            _actionBar = (News12ActionBar) findViewById(R.id.traffic_cam_list_actionbar);
            _actionBar.initalise(this);
            _actionBar.chooseMenuButtons(News12ActionBar.ActionBarComponents.BACKBUTTON, News12ActionBar.ActionBarComponents.NONE);
            _actionBar.findViewById(R.id.actionbar_image).setVisibility(View.GONE);
            _actionBar.findViewById(R.id.actionbar_alt_text).setVisibility(View.VISIBLE);
            ((TextView) _actionBar.findViewById(R.id.actionbar_alt_text)).setText("Traffic Cameras");

            // Without the "args" extra, only the options fragment is shown, and camsAround and
            // myCameras stay null.
            Bundle bun = getIntent().getBundleExtra("args");
            Fragment_CameraOptions fragment = new Fragment_CameraOptions();

            FragmentManager fm = getSupportFragmentManager();

            //If we have arguments to pass in, set those as fragment arguments.
            if(bun != null) {
                fragment.setArguments(bun);
                PlaylistGetItems gd = new PlaylistGetItems(this);

                // The saved list wins whenever it has at least one entry. Only a null or empty
                // result falls back to the list carried in the bundle.
                myCameras = gd.getTrafficCams("Saved_TrafficCams");
                if(myCameras != null)
                {
                    if(myCameras.size() == 0){
                        myCameras = (ArrayList<CO_TrafficCam>) bun.getSerializable("myTrafficCams");
                    }

                }
                else{
                    myCameras = (ArrayList<CO_TrafficCam>) bun.getSerializable("myTrafficCams");
                }
                // Must run before changeToList below, because the around-me branch decides its
                // screen by whether camsAround is null.
                loadCameraData();

                // A missing key gives -1, which means no camera was preselected.
                camIndex = bun.getInt("cameraIndex", -1);
                // _isSolo keeps its false default unless the bundle carries the key.
                if(bun.containsKey("isSolo")) _isSolo = bun.getBoolean("isSolo");

                // The options transaction is committed before changeToList queues the around-me
                // transaction. Both run in that order, and the around-me one goes on the back
                // stack, so Back returns to the options screen when not in solo mode.
                if(camIndex != -1){
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.empty_layout, fragment, "traffic_frag");
                    transaction.commit();
                    changeToList("around me");
                }
                else{
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.empty_layout, fragment, "traffic_frag");
                    transaction.commit();
                }
            }
            else {
                FragmentTransaction transaction = fm.beginTransaction();
                transaction.replace(R.id.empty_layout, fragment, "traffic_frag");
                transaction.commit();
            }

            _advertContainer = (FrameLayout) findViewById(R.id.dfp_ad);
            // Clears the frame so that only the newly built advert is in it.
            _advertContainer.removeAllViews();

            // The ad unit is built from the common DFP tag and the current region by
            // AdRequestManager.
            String adUnitId = AdRequestManager.getAdTagWithRegion(this, getString(R.string.dfpCommonTag));
            _advert = AdRequestManager.getAdvert(this, adUnitId, AdSize.BANNER);
            AdRequestManager.setListenerAndLoadAd(_advert, this);
            Log.d("DevLog", "Ad Unit ID: "+adUnitId);

            _advertContainer.addView(_advert);

            if (_advertContainer != null) _advertContainer.setVisibility(View.VISIBLE);
            if(_advert != null) _advert.resume();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }
    /**
     * When true, Back finishes the activity at once instead of popping fragments.
     */
    private boolean _isSolo = false;

    /**
     * Reads the nearby-camera list cached as a Java-serialized ArrayList in app-private storage.
     * The file name is built from News12Application.mSharedPreferencesName. A missing file yields
     * an empty list. A read or cast failure is printed and leaves camsAround as it was, which is
     * null on the first call.
     */
    private void loadCameraData(){

        try {
            File camsAroundFile = getFileStreamPath("camsaround_" + News12Application.mSharedPreferencesName + ".bodge");
            if (camsAroundFile.exists()) {
            FileInputStream fis = openFileInput("camsaround_" + News12Application.mSharedPreferencesName + ".bodge");
            try {
            ObjectInputStream is = new ObjectInputStream(fis);

            camsAround = (ArrayList<CO_TrafficCam>) is.readObject();
            is.close();
            } finally {
                // Closes the file stream even if readObject throws. After is.close() has already
                // closed it, this second close has no further effect.
                fis.close();
            }
            }else
            {
                camsAround = new ArrayList<CO_TrafficCam>();
            }

        }
            catch (Exception e)
            {
                e.printStackTrace();
            }


    }

    @Override
    public void changeToList(String name) {
        try {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            // Slide in from the right on push; the pop animations reverse the direction when going
            // back.
            ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
            if (name.equalsIgnoreCase("around me")) {

                // When there are saved cameras, the around-me list gets both lists. A preselected
                // camIndex is passed to it as the "cameraIndex" argument.
                if (camsAround != null && myCameras != null && myCameras.size() > 0) {

                    Fragment_CameraAroundMe cam = new Fragment_CameraAroundMe(camsAround, myCameras, "Around Me", false);
                    if (camIndex != -1) {
                        Bundle args = new Bundle();
                        args.putInt("cameraIndex", camIndex);
                        cam.setArguments(args);
                    }
                    ft.replace(R.id.empty_layout, cam, "traffic_frag");
                    ft.addToBackStack("around_me");
                } else if (camsAround != null) {
                    Fragment_TrafficCamera tc = new Fragment_TrafficCamera();
                    tc.camsAround = camsAround;
                    tc.myCameras = myCameras;
                    tc.pos = camIndex;
                    tc.isMyCamera = false;
                    tc.title = "Around Me";
                    Log.d("DevLog", "Else if, camindex " + camIndex);
                    if (camIndex != -1) {
                        ft.replace(R.id.empty_layout, tc, "traffic_frag");
                        ft.addToBackStack("traffic_camera");
                    } else {
                        Fragment_CameraAroundMe cam = new Fragment_CameraAroundMe(camsAround, myCameras, "Around Me", false);
                        ft.replace(R.id.empty_layout, cam, "traffic_frag");
                        ft.addToBackStack("around_me");
                    }
                } else {
                    // Reached only when camsAround is null, either because the activity was opened
                    // without a bundle or because the cache read failed. An empty list takes the
                    // branch above instead.
                    Toast.makeText(this, "There are no cameras around your current location.", Toast.LENGTH_SHORT).show();
                }
            }

            else if(name.equalsIgnoreCase("my cameras")){
                Fragment_MyCamera my = new Fragment_MyCamera();
                // Uses the no-argument fragment when there is no saved-camera list to hand over.
                if(myCameras != null) my = new Fragment_MyCamera(myCameras);
                ft.replace(R.id.empty_layout, my, "traffic_frag");
                ft.addToBackStack("my_cameras");
            }

            else if(name.equalsIgnoreCase("select a location")){
                Fragment_Select_Camera_Location camLocation = new Fragment_Select_Camera_Location();
                Bundle bundle = new Bundle();
                // May put null when myCameras was never loaded. Note that the key here is
                // "myTrafficCameras", not the launch bundle's "myTrafficCams".
                bundle.putSerializable("myTrafficCameras", myCameras);
                camLocation.setArguments(bundle);
                ft.replace(R.id.empty_layout, camLocation, "traffic_frag");
                ft.addToBackStack("camera_locations");
            }
            ft.commit();
        }
        catch(Exception e){e.printStackTrace();}
    }

    @Override
    public void changeToCamera(int pos, boolean isMyCamera, String title) {
        try{
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
            Fragment_TrafficCamera tc = new Fragment_TrafficCamera();
            tc.camsAround = camsAround;
            tc.myCameras = myCameras;
            tc.pos = pos;
            tc.isMyCamera = isMyCamera;
            tc.title = title;
            ft.replace(R.id.empty_layout, tc, "traffic_frag");
            ft.addToBackStack("fragment_traffic_camera");
            ft.commit();
        }
        catch(Exception e){e.printStackTrace();}
    }

    /**
     * Returns the action bar set up in setupActivity. It is null if that setup failed before the
     * lookup.
     */
    public News12ActionBar getNews12ActionBar(){
        return _actionBar;
    }

    /**
     * The first call builds the dialog whatever show is, so hiding before any show still creates
     * it. Cancelling with Back dismisses the same instance, which stays available for the next
     * call.
     */
    public void showHideDialog(boolean show){

        if(_spinner == null)
        {
            _spinner = new ProgressDialog(this);
            _spinner.setMessage(getString(R.string.Downloading));
            _spinner.setCancelable(true);
            _spinner.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (_spinner != null) _spinner.dismiss();
                }
            });
        }

        if(_spinner != null)
        {
            if(show) _spinner.show();
            else _spinner.dismiss();
        }
    }

    @Override
    public void changeToRoadCamera(int pos, boolean isMyCamera, String title, ArrayList<CO_TrafficCam> cams, String dirLeft, String dirRight) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
        Fragment_TrafficCamera tc = new Fragment_TrafficCamera();
        tc.camsAround = cams;
        tc.myCameras = myCameras;
        tc.pos = pos;
        tc.isMyCamera = isMyCamera;
        tc.title = title;
        tc.dirLeft = dirLeft;
        tc.dirRight = dirRight;
        ft.replace(R.id.empty_layout, tc);
        ft.addToBackStack("fragment_traffic_camera");
        ft.commit();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The comScore switch is a string resource. Boolean.parseBoolean is true only for "true",
        // in any letter case.
        if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))){
            comScore.onEnterForeground();
        }

        // _advert is null when setup failed before creating it, or after onDestroy.
        if (_advert != null) _advert.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(Boolean.parseBoolean(getResources().getString(R.string.comscore_usecomscore))){
            comScore.onExitForeground();
        }

        if (_advert != null) _advert.pause();
    }

    @Override
    public void onBackPressed() {
        // In solo mode Back always finishes, even with fragments stacked. Otherwise it pops one
        // fragment and falls back to the default behaviour only when the stack is empty.
        if(getSupportFragmentManager().getBackStackEntryCount() > 0 && !_isSolo) {
            getSupportFragmentManager().popBackStack();
        }
        else if(_isSolo == true) finish();
        else super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        if(_advert != null)
        {
            // Unregisters the advert from AdRequestManager before destroying it. The fields are
            // nulled so that no later call can reach the destroyed views.
            AdRequestManager.removeAdRequest(_advert);
            _advert.destroy();
            _advert = null;
        }
        if(_advertContainer != null)
        {
            _advertContainer.removeAllViews();
            _advertContainer = null;
        }

        // The base class is torn down last, after the ad resources are released.
        super.onDestroy();
    }
}
