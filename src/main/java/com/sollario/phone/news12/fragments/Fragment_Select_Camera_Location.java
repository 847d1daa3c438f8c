/*
 * Shows the region names from the region_names resource array and, when a region is tapped, looks
 * up that region's id in the traffic camera region feed, then fetches its roads and opens
 * Fragment_Select_Road with them. Control runs from sortActivityCreated to the click listener,
 * then to getID, then to getRoads, and each feed step answers through a PSDMFeedManager listener
 * callback. The loading dialog is shown on the tap and hidden when the road request succeeds, or
 * when either request fails or is cancelled. The saved cameras that arrive in the
 * "myTrafficCameras" argument are kept in myCameras and passed on, as "myCameras", to the next
 * fragment.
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

import com.example.news12volleydownloader.DownloaderException;
import com.example.news12volleydownloader.PSDMFeedManager;
import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.example.news12volleydownloader.customobjects.CO_TrafficCamLocation;
import com.sollario.phone.news12.activities.TrafficCameraListActivity;
import com.sollario.phone.news12.adapters.ShortListAdapter;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sollario.phone.news12.components.News12ErrorHandler;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

public class Fragment_Select_Camera_Location extends BaseFragment implements News12ActionBar.ActionBarListener {

    /**
     * Saved cameras read from the arguments; this fragment does not use them itself and only
     * forwards them to the road fragment.
     */
    private ArrayList<CO_TrafficCam> myCameras;
    private ListView lv;
    /**
     * Region names in resource order; ShortListAdapter shows them as the list rows.
     */
    private String[] options;

    @Override
    public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The same cam_list_flipper layout is inflated by Fragment_Select_Road, so both screens
        // look up the same traffic_cam_list_options list id.
        return inflater.inflate(R.layout.cam_list_flipper, container, false);
    }

    @Override
    public void sortActivityCreated(Bundle savedInstanceState) {
        //  This method lists the names of all the regions from the resources
        //  as well as getting the cameras that have been saved by the user.
        //  When a region is selected, the names of roads within that region
        //  are loaded and shown to the user in the next fragment
        try {
            ((TrafficCameraListActivity)getActivity()).getNews12ActionBar().setActionbarListener(this);
            Bundle args = this.getArguments();
            //  Get My Cameras Arraylist so user can see saved cameras in next fragment
            this.myCameras = (ArrayList<CO_TrafficCam>) args.getSerializable("myTrafficCameras");
            // The title view is looked up in the activity, not in this fragment's view, so the
            // same header is reused and retitled by each step.
            TextView cameraTitle = ((TextView) getActivity().findViewById(R.id.traffic_cam_list_title));
            cameraTitle.setText("Select Region");
            //  Populate the options array with region strings in order to populate with ShortListAdapter
            this.options = getActivity().getResources().getStringArray(R.array.region_names);
            this.lv = (ListView) getView().findViewById(R.id.traffic_cam_list_options);
            // A full-width footer 1 px high, in the divider colour, draws a line under the last
            // region; passing false as isSelectable means taps on it trigger no item click.
            View spacer = new View(getActivity());
            spacer.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
            spacer.setBackgroundColor(getResources().getColor(R.color.grey_setting_divider));
            lv.addFooterView(spacer, null, false);
            lv.setAdapter(new ShortListAdapter(this.getActivity(), this.options));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    //  Show the loading dialog and look up the roads of the selected region
                    ((TrafficCameraListActivity)getActivity()).showHideDialog(true);
                    // The row's tag is used as the region name and matched against the feed's
                    // region names in getID.
                    getID(view.getTag().toString());
                }
            });
        } catch(Exception e) {e.printStackTrace();}
    }

    private void getID(final String regionName) {
        //  Get region ID of region selected
        try {
            // The full region list is requested again on every tap; only the entry whose name
            // matches regionName is used.
            PSDMFeedManager.getTrafficCamRegions(new PSDMFeedManager.PSDMFeedListener() {
                    @Override
                    public void onSuccess(Object data)
                    {
                        // The response can arrive after the fragment is detached, when
                        // getActivity() is null, so all UI work is skipped in that case.
                        if (getActivity() != null) {
                            ArrayList<CO_TrafficCamLocation> regions = (ArrayList<CO_TrafficCamLocation>)data;
                            String name = regionName;
                            // The feed's name for this region differs from the resource text: a
                            // tag of "Bronx" (any case) becomes "The Bronx" before matching.
                            if(regionName.equalsIgnoreCase("bronx")) {
                                name = "The Bronx";
                            }
                            // Names are compared ignoring case and the loop does not stop at a
                            // hit, so each matching region starts its own road request; if nothing
                            // matches, no further request is made.
                            for (CO_TrafficCamLocation reg : regions) {
                                if (reg.name.equalsIgnoreCase(name)) {
                                    // The adjusted name is passed on, so the next screen's title
                                    // reads "The Bronx" rather than the list text.
                                    getRoads(reg.id, name);
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(DownloaderException exception)
                    {
                        if (getActivity() != null) {
                            // The shared error handler reports the failure, then the dialog opened
                            // by the tap is dismissed.
                            News12ErrorHandler.handleVolleyError(getActivity(), exception);
                            ((TrafficCameraListActivity)getActivity()).showHideDialog(false);
                        }
                    }

                    @Override
                    public void onCancelled()
                    {
                        if (getActivity() != null) {
                            ((TrafficCameraListActivity)getActivity()).showHideDialog(false);
                        }
                    }
            });
        } catch(Exception e) {e.printStackTrace();}
    }

    /**
     * regionID selects the roads to fetch; regionName is only forwarded for the next fragment's
     * title.
     */
    private void getRoads(final String regionID, final String regionName) {
        //  Get road names to transition animation to next fragment
        try {
            PSDMFeedManager.getTrafficCamRoadsByRegion(regionID, new PSDMFeedManager.PSDMFeedListener() {
                @Override
                public void onSuccess(Object result) {
                    try {
                        if (getActivity() != null) {
                            ((TrafficCameraListActivity) getActivity()).showHideDialog(false);
                            ArrayList<CO_TrafficCamLocation> cameras = (ArrayList<CO_TrafficCamLocation>)result;
                            // Built in the same order as cameras, so the name at index i in the
                            // road list belongs to cameras.get(i).
                            String[] options = new String[cameras.size()];

                            for (int i = 0; i < options.length; i++) {
                                options[i] = cameras.get(i).name;
                            }
                            Log.d("DevLog", "Second Success");
                            FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                            // Forward navigation slides in from the right and out to the left; the
                            // last two animations reverse this when the back stack is popped.
                            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
                            Bundle args = new Bundle();
                            args.putSerializable("cameras", cameras);
                            args.putStringArray("names", options);
                            args.putString("regionID", regionID);
                            args.putString("regionName", regionName);
                            // Key "myCameras" is the one Fragment_Select_Road reads back in its
                            // own sortActivityCreated.
                            args.putSerializable("myCameras", myCameras);
                            Fragment_Select_Road frag = new Fragment_Select_Road();
                            frag.setArguments(args);
                            transaction.replace(R.id.empty_layout, frag);
                            // Adding the transaction to the back stack lets the road fragment's
                            // back button pop back to this region list.
                            transaction.addToBackStack("my_roads");
                            transaction.commit();
                        }
                    } catch(Exception e){e.printStackTrace();}
                }

                @Override
                public void onFailure(DownloaderException exception) {
                    if (getActivity() != null) {
                        News12ErrorHandler.handleVolleyError(getActivity(), exception);
                        ((TrafficCameraListActivity)getActivity()).showHideDialog(false);
                    }
                }

                @Override
                public void onCancelled() {
                    if (getActivity() != null) {
                        ((TrafficCameraListActivity)getActivity()).showHideDialog(false);
                    }
                }
            });
        } catch(Exception e) {e.printStackTrace();}
    }

    @Override
    public void backButton() {
        // Back is handled only inside TrafficCameraListActivity and is passed to the activity's
        // own back handling.
        if(getActivity() instanceof TrafficCameraListActivity) {
            ((TrafficCameraListActivity) getActivity()).onBackPressed();
        }
    }

}
