/*
 * Shows the user's saved traffic cameras in a drag-sortable list, or an empty view when there are
 * none. Tapping a row hands its position to the host through `ChangeToSubCameraList`. Dragging
 * reorders `myCams` and re-saves the whole list. Deleting goes through `PlaylistDeleteItems` and
 * updates the list only on its success callback. The host is cast to `TrafficCameraListActivity`
 * for the action bar and back handling.
 */
package com.sollario.phone.news12.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.news12volleydownloader.customobjects.CO_TrafficCam;
import com.example.news12volleydownloader.playlistcomponents.PlaylistDeleteItems;
import com.example.news12volleydownloader.playlistcomponents.PlaylistListeners;
import com.example.news12volleydownloader.playlistcomponents.PlaylistSaveItems;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.sollario.omniture.News12_TrackingHelper;
import com.sollario.phone.news12.activities.TrafficCameraListActivity;
import com.sollario.phone.news12.adapters.Adapter_Traffic_MyCameras;
import com.sollario.phone.news12.components.News12ActionBar;
import com.sentinelbd.news12.R;

import java.util.ArrayList;

/**
 * 
 * A class which represent a Fragment in our Application
 * 
 */
@SuppressLint("ValidFragment")
public class Fragment_MyCamera extends BaseFragment implements News12ActionBar.ActionBarListener{
	/**
	 * `init` and the delete callback toggle these so that exactly one of them is visible.
	 */
	private RelativeLayout content, noContent;
    /**
     * Mutated in place by delete and drop, and each change is followed by
     * `atmc.notifyDataSetChanged()` so the rows match the list.
     */
    private ArrayList<CO_TrafficCam> myCams;
    /**
     * This is null if the host does not implement the interface, and a row tap would then throw
     * inside the click listener.
     */
    private Fragment_CameraOptions.ChangeToSubCameraList mCallback;
    private Adapter_Traffic_MyCameras atmc;
	private DragSortListView _dragSortListView;
    

    /**
     * After re-creation through this constructor myCams is null. init then shows the
     * no-items view.
     */
    public Fragment_MyCamera() {
		super();
	}

	public Fragment_MyCamera(ArrayList<CO_TrafficCam> myCams) {
		super();
		// The caller's list is kept by reference, not copied here.
		this.myCams = myCams;
	}
	
	
	@Override
	public void backButton() {
		// Back handling only happens when the host is `TrafficCameraListActivity`; otherwise the
		// call does nothing.
		if(getActivity() instanceof TrafficCameraListActivity){
			((TrafficCameraListActivity)getActivity()).onBackPressed();
		}
	}
    
    @Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		  try {
		       
			   // A failed cast is only logged, which leaves `mCallback` null.
			   mCallback = (Fragment_CameraOptions.ChangeToSubCameraList) activity;
		    } catch (Exception e) {
		    	e.printStackTrace();
		    }

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
	}

	@Override
	public View sortViewCreation(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.traffic_my_cameras, container, false);
		return view;
	}

	@Override
	public void sortActivityCreated(Bundle savedInstanceState) {
		// A host other than `TrafficCameraListActivity` throws here, so the title and `init` are
		// skipped.
		try
		{
			((TrafficCameraListActivity)getActivity()).getNews12ActionBar().setActionbarListener(this);

			TextView _title = (TextView) getView().findViewById(R.id.traffic_cam_list_title); 
			_title.setText("My Cameras");
			// `init` runs after the view exists because it looks everything up through
			// `getView()`.
			init();
		} catch(Exception e)
		{
			e.printStackTrace(); 
		}
	}
	
	public void deleteCamera(final CO_TrafficCam camera)
	{
		try {

	
			// The local list and the views change only inside `onItemRemoved`, so a failed delete
			// leaves the row in place.
			PlaylistDeleteItems delete = new PlaylistDeleteItems(getActivity(), new PlaylistListeners.RemoveSavedItem() {
				@Override
				public void onItemRemoved() {
					// Removes the first element equal to `camera`.
					myCams.remove(camera);
					atmc.notifyDataSetChanged();
					Toast.makeText(getActivity(),getActivity().getString(R.string.traffic_camover_cameraremoved) , Toast.LENGTH_SHORT).show();
					News12_TrackingHelper.TrafficCamRemovedTracking(getActivity(), camera.name);
	    			
	    			// Removing the last camera switches to the no-items view.
	    			if(myCams.size()<1){
	    				noContent.setVisibility(View.VISIBLE);
	    				content.setVisibility(View.GONE);
	    			}
				}

				@Override
				public void onFailed(PlaylistDeleteItems.FAILED_REASON reason) {
					Log.e("Viktor", "Delete camera from favouries failure: " + reason);
	    			Toast.makeText(getActivity(),getActivity().getString(R.string.traffic_camover_cameracouldntdelete) , Toast.LENGTH_SHORT).show();

				}
			});

			Log.e("Anders", "Deleting Cameras");
			delete.setTrafficCamItemToBeDeleted(camera);
			delete.execute();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	private void init(){
		try {
			noContent = (RelativeLayout) getView().findViewById(R.id.no_items_container);
			content = (RelativeLayout) getView().findViewById(R.id.list_container);
			
			// An empty list is treated the same as null, and `atmc` is then never created.
			if(myCams == null || myCams.size()<1){
				noContent.setVisibility(View.VISIBLE);
				content.setVisibility(View.GONE);
			} else {
				noContent.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				
				_dragSortListView= (DragSortListView) getView().findViewById(R.id.traffic_cam_list_options);
				atmc = new Adapter_Traffic_MyCameras(myCams, new Adapter_Traffic_MyCameras.MyCamera_DeleteListener() {
					
					@Override
					public void deleteThisCamera(CO_TrafficCam camera) {
						deleteCamera(camera);
					}
				});

				_dragSortListView.setAdapter(atmc);

				// The controller serves as both the float view manager and the touch listener, and
				// drags start only from the view with id `dragHandle`.
				DragSortController dragCon = new DragSortController(_dragSortListView);
				dragCon.setDragHandleId(R.id.dragHandle);
				_dragSortListView.setFloatViewManager(dragCon);					
				_dragSortListView.setOnTouchListener(dragCon);
				_dragSortListView.setDragEnabled(true);
				_dragSortListView.setDropListener(new DragSortListView.DropListener(){
					public void drop(int from, int to) {

						Log.d("Anders", "From index " + from + " to index " + to);

						// A drop back at the same index changes nothing and triggers no save.
						if (from != to) {
							//Update ArrayList locations.
							
							CO_TrafficCam tempItem = myCams.get(from);
							// `to` counts positions after the removal: [A,B,C] with from 0 and to
							// 2 becomes [B,C] and then [B,C,A].
							myCams.remove(from);
							myCams.add(to, tempItem);
							atmc.notifyDataSetChanged(); 
								
							// Both callbacks are empty, so the outcome of the save is ignored.
							PlaylistSaveItems saveThings = new PlaylistSaveItems(getActivity(), new PlaylistListeners.SavedItemsChecker() {
								
								@Override
								public void onItemSaveButtonClick() {
								}
								
								@Override
								public void onFailed(PlaylistSaveItems.SAVEDFAILED_REASON reason) {
								}
							});
								
								// The whole reordered list is saved under "Saved_TrafficCams", not
								// just the moved item.
								saveThings.simpleSaveTrafficCamItem("Saved_TrafficCams", myCams);
								saveThings.execute();
									
						}
					}
				});

				
				_dragSortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override 
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int arg2, long arg3) {
				        // The row position `arg2` is passed along with true and the "My Cameras"
				        // title.
				        mCallback.changeToCamera(arg2, true, "My Cameras");
				        return;
					}
				});

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
