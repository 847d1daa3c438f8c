/*
 * Lists the roads of one region, received as arguments from the region picker, and when a road is
 * tapped finds its id in the stored road entries, fetches that road's cameras and opens
 * Fragment_CameraAroundMe with them. The feed's direction string is split on underscores, and its
 * first and third parts are turned into readable labels by pickDirection and passed along with the
 * cameras. regionID and myCameras are read from the arguments in sortActivityCreated and used
 * later by getCameras and the next fragment, so arguments must be set before the fragment is
 * shown.
 */
package com.sollario.phone.news12.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.example.news12volleydownloader.customobjects.CO_TrafficCamLocation;
import com.example.news12volleydownloader.customobjects.CO_TrafficCams;
import com.sollario.phone.news12.activities.TrafficCameraListActivity;
import com.sollario.phone.news12.adapters.ShortListAdapter;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class Fragment_Select_Road extends BaseFragment implements News12ActionBar.ActionBarListener {

    /**
     * Road entries with name and id, in the same order as the names shown; getCameras uses them to
     * map a tapped name back to its id.
     */
    private ArrayList<CO_TrafficCamLocation> cameras;
    private ListView lv;
    private String regionID;
    private String regionName;
    private ArrayList<CO_TrafficCam> myCameras;

    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.cam_list_flipper, container, false);
    }

    @Override
    public void sortActivityCreated(Bundle savedInstanceState) {
        //  Get all roads of the region selected in the previous
        //  Fragment, along with regionID

        try {
            ((TrafficCameraListActivity) getActivity()).getNews12ActionBar().setActionbarListener(this);
            Bundle args = this.getArguments();
            this.cameras = (ArrayList<CO_TrafficCamLocation>) args.getSerializable("cameras");
            this.regionID = args.getString("regionID");
            this.regionName = args.getString("regionName");
            // Display names built by the region picker, index-aligned with cameras.
            String[] names = args.getStringArray("names");
            this.myCameras = (ArrayList<CO_TrafficCam>) args.getSerializable("myCameras");
            TextView cameraTitle = ((TextView) getActivity().findViewById(R.id.traffic_cam_list_title));
            // The title shows the region name handed over, for example "The Bronx".
            cameraTitle.setText(regionName);
            this.lv = (ListView) getView().findViewById(R.id.traffic_cam_list_options);
            View spacer = new View(getActivity());
            spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            spacer.setBackgroundColor(getResources().getColor(R.color.grey_setting_divider));
            lv.addFooterView(spacer, null, false);
            lv.setAdapter(new ShortListAdapter(this.getActivity(), names));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //  Show the loading dialog and load the cameras of the selected road
                    ((TrafficCameraListActivity) getActivity()).showHideDialog(true);
                    getCameras(view.getTag().toString(), cameras, regionName);
                }
            });
        } catch(Exception e) {e.printStackTrace();}
    }

    /**
     * Finds the road id first, then asks the feed for that road's cameras in the current region.
     */
    private void getCameras(final String roadName, ArrayList<CO_TrafficCamLocation> cameras, String regionName) {
        //  This method will find the correct ID of the road name selected
        //  and grab the correct cameras for that road.
        try {
            String roadID = "";
            // The loop does not break, so if several entries share a name ignoring case, the last
            // one's id is used.
            for (int i = 0; i < cameras.size(); i++) {
                if (cameras.get(i).name.equalsIgnoreCase(roadName)) {
                    roadID = cameras.get(i).id;
                }
            }
            Log.d("DevLog", "Region ID: " + regionID + ", Road ID: " + roadID);
            PSDMFeedManager.getTrafficCamsByRoad(regionID, roadID, new PSDMFeedManager.PSDMFeedListener() {
                @Override
                public void onSuccess(Object result) {
                    if (getActivity() != null) {
                        ((TrafficCameraListActivity) getActivity()).showHideDialog(false);
                        CO_TrafficCams cameras = ((CO_TrafficCams) result);
                        String direction = cameras.direction;
                        String dir1 = "";
                        String dir2 = "";

                        // With no direction in the response, both labels stay empty and the
                        // cameras are still shown.
                        if (direction != null) {
                            try {
                                // At least three parts are expected: "north_x_south" gives
                                // Northbound and Southbound and ignores the middle part; with
                                // fewer parts directions[2] throws.
                                String[] directions = direction.split("_");
                                dir1 = pickDirection(directions[0]);
                                dir2 = pickDirection(directions[2]);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Both labels are reset because dir1 may already be set when
                                // reading the third part fails, so the next screen gets either
                                // both labels or neither.
                                dir1 = "";
                                dir2 = "";
                            }
                        }
                        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
                        // Passes the road's camera list, the saved cameras, the road name and the
                        // two direction labels to the camera screen.
                        Fragment_CameraAroundMe my = new Fragment_CameraAroundMe(cameras.cams, myCameras, roadName, true, dir1, dir2);
                        transaction.replace(R.id.empty_layout, my);
                        // Back-stacked like the road step, so back returns to this road list.
                        transaction.addToBackStack("my_cameras");
                        transaction.commit();
                    }
                }

                @Override
                public void onFailure(DownloaderException exception) {
                    if (getActivity() != null) {
                        News12ErrorHandler.handleVolleyError(getActivity(), exception);
                        ((TrafficCameraListActivity) getActivity()).showHideDialog(false);
                        // Beyond the shared error handler, a short feed_error toast is shown here.
                        Toast.makeText(getActivity(), getString(R.string.feed_error), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onCancelled() {
                    if (getActivity() != null) {
                        ((TrafficCameraListActivity) getActivity()).showHideDialog(false);
                    }
                }
            });
        } catch(Exception e){e.printStackTrace();}
    }

    /**
     * Matching is exact and case-sensitive on lowercase words: "east" gives the Eastbound string,
     * while "East" or any other value gives an empty label.
     */
    private String pickDirection(String direction) {
        //  Translate the direction to readable string
        if (direction.equals("east")) {
            return getString(R.string.Eastbound);
        } else if (direction.equals("west")) {
            return getString(R.string.Westbound);
        } else if (direction.equals("north")) {
            return getString(R.string.Northbound);
        } else if (direction.equals("south")) {
            return getString(R.string.Southbound);
        }
        return "";
    }

    @Override
    public void backButton() {
        // Pops the top back-stack entry, which returns to the region list pushed as "my_roads".
        getActivity().getSupportFragmentManager().popBackStack();
    }

}
